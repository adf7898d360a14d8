/*
 * Guard checks for REST endpoints that throw rather than return a status. Permission failures
 * raise IllegalStateException and blank parameters raise IllegalArgumentException. The user comes
 * from Confluence's thread-local, so the checks only see a user on the request thread.
 */
package com.k15t.confluence.congree.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("restValidationHelper")
public class RestValidationHelper {

    @Autowired
    private final PermissionManager permissionManager;

    public RestValidationHelper(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void checkIsSysAdmin() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        // An anonymous request, where the user is null, fails the same way as a signed-in user
        // without application-wide ADMINISTER permission.
        if (user != null && permissionManager.hasPermission(user, Permission.ADMINISTER, PermissionManager.TARGET_APPLICATION)) {
            return;
        }
        throw new IllegalStateException("Only System admins are allowed to perform this operation.");
    }

    public void checkIsAuthenticatedUser() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            // Only a null user reaches this line, so the message always reads 'null'.
            throw new IllegalStateException("User '" + user + "' not permitted");
        }
    }

    public void checkNonEmpty(String parameterName, String parameterValue) {
        // isBlank rejects null, empty and whitespace-only values such as "  ".
        if (StringUtils.isBlank(parameterValue)) {
            throw new IllegalArgumentException("Value '" + parameterValue + "' not allowed for parameter '" + parameterName + "'");
        }
    }
}
