package com.torroto.plaza.activities.listeners;

import android.widget.AbsListView;

import com.torroto.plaza.activities.interfaces.ExtendableList;

/**
 * Asks the list for its next page when the user scrolls to within visibleThreshold items of the
 * end. One page is requested at a time: the next request waits until the list has grown.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private final ExtendableList list;
    /** The total number of items, or null when unknown. */
    private final Long totalHits;
    private final int visibleThreshold;
    /** When true, totalHits is only a lower bound and paging goes on until noMoreItems(). */
    private final boolean minimumFirst;

    private boolean loading = false;
    private int previousTotal = 0;
    private boolean noMoreItems = false;

    public LoadMoreScrollListener(ExtendableList list, Long totalHits, int visibleThreshold, boolean minimumFirst) {
        this.list = list;
        this.totalHits = totalHits;
        this.visibleThreshold = visibleThreshold;
        this.minimumFirst = minimumFirst;
    }

    /**
     * Stops all further paging.
     */
    public void noMoreItems() {
        noMoreItems = true;
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        if (loading || noMoreItems || totalItemCount == 0) {
            return;
        }
        boolean moreAvailable = totalHits == null || minimumFirst || totalItemCount < totalHits;
        if (moreAvailable && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotal = totalItemCount;
            loading = true;
            list.loadMore();
        }
    }
}
