/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.search.v2;

public class ContentSearch {

    private final SearchQuery query;
    private final SearchSort sort;

    public ContentSearch(SearchQuery query, SearchSort sort) {
        this.query = query;
        this.sort = sort;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public SearchSort getSort() {
        return sort;
    }
}
