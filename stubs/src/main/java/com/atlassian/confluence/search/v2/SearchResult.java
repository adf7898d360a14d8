/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.search.v2;

import java.util.Date;

public interface SearchResult {

    String getField(String name);

    String getDisplayTitle();

    String getUrlPath();

    Date getLastModificationDate();
}
