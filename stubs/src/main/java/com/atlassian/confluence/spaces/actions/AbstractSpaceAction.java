/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;

/** An action on a space (request parameter "key"), for Confluence administrators and the space's administrators. */
public class AbstractSpaceAction extends ConfluenceActionSupport {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getSpaceKey() {
        return key;
    }

    @Override
    public boolean isPermitted() {
        return permissionManager.isConfluenceAdministrator(getAuthenticatedUser())
                || (key != null && permissionManager.hasPermission(getAuthenticatedUser(), Permission.ADMINISTER, new Space(key)));
    }
}
