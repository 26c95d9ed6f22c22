package com.wa.sdk.wa.widget.pullview;

/**
 * Called when the user pulls the list down far enough and lets go.
 */
public interface OnRefreshListener {
    void onRefresh();
}
