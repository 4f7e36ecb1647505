package io.mpos.shared.provider;

import java.util.List;

/**
 * One page of a query result.
 */
public class Page<T> {

    private final List<T> items;

    /**
     * The list is kept as passed, not copied, so later changes to it show through the page.
     */
    public Page(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}
