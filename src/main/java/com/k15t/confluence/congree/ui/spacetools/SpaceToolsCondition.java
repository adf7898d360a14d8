/*
 * Decides whether the space tools web item is shown: only in a context that has a space whose key
 * the whitelist allows.
 */
package com.k15t.confluence.congree.ui.spacetools;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.spaces.Space;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import org.springframework.beans.factory.annotation.Autowired;

public class SpaceToolsCondition extends BaseConfluenceCondition {

    /**
     * Field injection by Spring, so the manager is null until the condition has been wired.
     */
    @Autowired
    private WhitelistManager whitelistManager;

    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        Space space = webInterfaceContext.getSpace();

        // Without a space in the context the item is hidden and the whitelist is not asked.
        if (space != null) {
            return whitelistManager.isAllowedForSpace(space.getKey());
        }

        return false;
    }
}
