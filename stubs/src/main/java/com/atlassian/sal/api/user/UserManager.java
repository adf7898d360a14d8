/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.sal.api.user;

import jakarta.servlet.http.HttpServletRequest;

public interface UserManager {

    /** The name of the user signed in on the request, null when anonymous. */
    String getRemoteUsername(HttpServletRequest request);
}
