/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Map;

public abstract class BaseConfluenceCondition {

    /** The host's entry point: the render context's "space" becomes the web interface context. */
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(() -> (Space) context.get("space"));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
