/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.message.I18nResolver;

import org.springframework.beans.factory.annotation.Autowired;

/** Base of the host's actions: the signed-in user, i18n and the permission check. */
public class ConfluenceActionSupport {

    protected PermissionManager permissionManager;
    private I18nResolver i18n;

    @Autowired
    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    @Autowired
    public void setI18nResolver(I18nResolver i18n) {
        this.i18n = i18n;
    }

    public I18nResolver getI18n() {
        return i18n;
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    /** Any signed-in user may use a plain action. */
    public boolean isPermitted() {
        return getAuthenticatedUser() != null;
    }
}
