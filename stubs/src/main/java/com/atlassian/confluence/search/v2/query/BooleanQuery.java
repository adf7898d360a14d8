/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/** Matches when every "must" query matches and, if there are "should" queries, at least one of them. */
public class BooleanQuery implements SearchQuery {

    private final Collection<SearchQuery> mustQueries;
    private final Collection<SearchQuery> shouldQueries;

    public BooleanQuery(Collection<SearchQuery> mustQueries, Collection<SearchQuery> shouldQueries) {
        this.mustQueries = mustQueries;
        this.shouldQueries = shouldQueries;
    }

    public static SearchQuery composeAndQuery(Set<SearchQuery> queries) {
        return new BooleanQuery(queries, Set.of());
    }

    public static SearchQuery orQuery(SearchQuery... queries) {
        return new BooleanQuery(Set.of(), Arrays.asList(queries));
    }

    public Collection<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public Collection<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }
}
