/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

/** The stand-in's editor format needs no page context, so nothing is kept. */
public class PageContext {

    public PageContext(ContentEntityObject entity) {
    }
}
