package com.k15t.confluence.congree.ui.spark;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

/**
 * A space action that shows a spark app: the app at the resource path, with the given web item
 * selected.
 */
public abstract class ConfluenceSpaceAppAction extends AbstractSpaceAction {

    private String sparkResourcePath;
    private String sparkSelectedWebItemKey;

    public String index() {
        return "success";
    }

    public String getSparkResourcePath() {
        return sparkResourcePath;
    }

    public void setSparkResourcePath(String sparkResourcePath) {
        this.sparkResourcePath = sparkResourcePath;
    }

    public String getSparkSelectedWebItemKey() {
        return sparkSelectedWebItemKey;
    }

    public void setSparkSelectedWebItemKey(String sparkSelectedWebItemKey) {
        this.sparkSelectedWebItemKey = sparkSelectedWebItemKey;
    }

    public abstract String getTitleAsHtml();
}
