package com.wa.sdk.wa.widget.pullview;

/**
 * Called when the end of the list is shown and more can be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
