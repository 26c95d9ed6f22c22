package com.wa.sdk.wa.widget.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top past PULL_DP and let go (a header shows
 * the state), and that asks for more when its end is shown while more can be loaded (a footer
 * shows the state). The owner ends each with refreshCompleted() and loadMoreCompleted(hasMore).
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PULL_DP = 60;

    private final View mHeaderProgress;
    private final TextView mHeaderTitle;
    private final View mFooterProgress;
    private final TextView mFooterTitle;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mHasMore = true;
    /** Where a touch started at the top of the list, -1 when it did not. */
    private float mDownY = -1;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = inflate(context, getIdentifier("wa_sdk_layout_pullview_header", "layout"), null);
        mHeaderProgress = header.findViewById(getIdentifier("wa_sdk_iv_pullview_header_progress", "id"));
        mHeaderTitle = (TextView) header.findViewById(getIdentifier("wa_sdk_tv_pullview_header_title", "id"));
        View footer = inflate(context, getIdentifier("wa_sdk_layout_pullview_footer", "layout"), null);
        mFooterProgress = footer.findViewById(getIdentifier("wa_sdk_iv_pullview_footer_progress", "id"));
        mFooterTitle = (TextView) footer.findViewById(getIdentifier("wa_sdk_tv_pullview_footer_title", "id"));
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        show(mHeaderProgress, mHeaderTitle, null, false);
        show(mFooterProgress, mFooterTitle, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the footer's loading state; no load-more starts until loadMoreCompleted. */
    public void onFootLoading() {
        mLoading = true;
        show(mFooterProgress, mFooterTitle, "wa_sdk_loading", true);
    }

    public void refreshCompleted() {
        mRefreshing = false;
        show(mHeaderProgress, mHeaderTitle, null, false);
    }

    public void loadMoreCompleted(boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        show(mFooterProgress, mFooterTitle, hasMore ? "wa_sdk_more" : null, false);
    }

    /** Watches every touch, also those that start on a row's button or the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnRefreshListener != null && !mRefreshing) {
            boolean pulled = mDownY >= 0 && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    show(mHeaderProgress, mHeaderTitle, pulled ? "wa_sdk_pullview_release" : null, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    mRefreshing = pulled && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    show(mHeaderProgress, mHeaderTitle, mRefreshing ? "wa_sdk_loading" : null, mRefreshing);
                    if (mRefreshing) {
                        mOnRefreshListener.onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHasMore && !mLoading && !mRefreshing && mOnLoadMoreListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onFootLoading();
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Shows the text named (none hides the title) and the progress or not. */
    private void show(View progress, TextView title, String text, boolean loading) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        title.setVisibility(text == null ? GONE : VISIBLE);
        if (text != null) {
            title.setText(getIdentifier(text, "string"));
        }
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
