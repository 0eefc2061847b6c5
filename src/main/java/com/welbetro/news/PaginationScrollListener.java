/*
 * Watches the list's scrolling and calls the subclass's loadMoreItems when the last adapter row
 * comes into view. The subclass reports through isLoading and isLastPage whether a new request may
 * start, and it is the subclass that has to keep those flags current while its request runs.
 */
package com.welbetro.news;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to its last row, unless a load is running or
 * the last page is in.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // findLastVisibleItemPosition returns -1 when no row is laid out. An empty list has item
        // count 0, so count - 1 is also -1, and without the >= 0 test an empty list would ask for
        // a page on every scroll event.
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!isLoading() && !isLastPage() && lastVisible >= 0
                && lastVisible == layoutManager.getItemCount() - 1) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
