/* Stand-in for the Confluence API type of the same name (the host cannot be had here); see README. */
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class ModifiedSort implements SearchSort {

    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
