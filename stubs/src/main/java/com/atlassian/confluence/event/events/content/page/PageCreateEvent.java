/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.AbstractPage;

public class PageCreateEvent {

    private final Object source;
    private final AbstractPage page;

    public PageCreateEvent(Object source, AbstractPage page) {
        this.source = source;
        this.page = page;
    }

    public Object getSource() {
        return source;
    }

    public AbstractPage getPage() {
        return page;
    }
}
