/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.AbstractPage;

public class PageCreateEvent extends PageEvent {

    public PageCreateEvent(Object source, AbstractPage page) {
        super(source, page);
    }
}
