/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {

    /** The target that stands for the whole application; a space is the target for space permissions. */
    Object TARGET_APPLICATION = new Object();

    boolean hasPermission(User user, Permission permission, Object target);

    boolean isConfluenceAdministrator(User user);
}
