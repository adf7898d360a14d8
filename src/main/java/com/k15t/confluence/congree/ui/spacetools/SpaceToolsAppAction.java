/*
 * Serves the space tools tab as a single-page app on top of the parent space action. The index
 * action first records the app's resource path and the tab to highlight, then renders the app only
 * when the user is permitted and the whitelist allows the current space; otherwise it returns
 * "notpermitted".
 */
package com.k15t.confluence.congree.ui.spacetools;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;
import com.k15t.confluence.congree.ui.spark.ConfluenceSpaceAppAction;

public class SpaceToolsAppAction extends ConfluenceSpaceAppAction {

    private WhitelistManager whitelistManager;

    public SpaceToolsAppAction(WhitelistManager whitelistManager) {
        this.whitelistManager = whitelistManager;
    }

    @Override
    @PermittedMethods(HttpMethod.GET)
    public String index() {
        // Both setters run before the permission check, so the path and tab key are set even when
        // "notpermitted" is returned.
        setSparkResourcePath("/spark/space-tools-app");
        setSparkSelectedWebItemKey("k15t-congree-connector-space-tools-tab-web-item");

        // isPermitted() is evaluated first, so the whitelist is consulted only for permitted
        // users.
        if (isPermitted() && whitelistManager.isAllowedForSpace(getSpaceKey())) {
            return super.index();
        } else {
            return "notpermitted";
        }
    }

    @Override
    public String getTitleAsHtml() {
        return getI18n().getText("congree.plugin.name");
    }

    public String getSpaQueryString() {
        return "app=space-tools";
    }
}
