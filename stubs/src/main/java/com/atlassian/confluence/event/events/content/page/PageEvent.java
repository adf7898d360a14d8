/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.AbstractPage;

public abstract class PageEvent {

    private final AbstractPage page;

    protected PageEvent(Object source, AbstractPage page) {
        this.page = page;
    }

    public AbstractPage getPage() {
        return page;
    }
}
