/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public interface PageManager {

    ContentEntityObject getById(long id);

    AbstractPage getPage(long id);

    AbstractPage getAbstractPage(long id);
}
