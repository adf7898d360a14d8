/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

/** The stand-in's editor format needs no conversion context, so nothing is kept. */
public class DefaultConversionContext {

    public DefaultConversionContext(PageContext pageContext) {
    }
}
