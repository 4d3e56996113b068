package com.torroto.plaza.activities.interfaces;

/**
 * A list that can fetch its next page on demand.
 */
public interface ExtendableList {

    /**
     * Starts loading the next page.
     */
    void loadMore();

    /**
     * Called when a page load has ended.
     */
    void stopLoading();
}
