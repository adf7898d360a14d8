/*
 * Space-level action for the whitelist page: it returns "notpermitted" when isPermitted is false,
 * otherwise the parent's index result, and its title is always "Whitelist".
 */
package com.k15t.confluence.congree.ui.admin;

import com.k15t.confluence.congree.ui.spark.ConfluenceSpaceAppAction;

public class WhitelistConfigurationAction extends ConfluenceSpaceAppAction {

    @Override
    public String index() {
        if (!isPermitted()) {
            return "notpermitted";
        }
        return super.index();
    }

    @Override
    public String getTitleAsHtml() {
        return "Whitelist";
    }
}
