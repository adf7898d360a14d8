/* Stand-in for the host API type of the same name (the host cannot be had here); see README. */
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider {

    URI getLoginUri(URI returnUri);
}
