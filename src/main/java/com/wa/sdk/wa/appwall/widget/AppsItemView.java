/*
 * Shows one app-wall row: an icon with a loading spinner, a title, a remark line and an action
 * button. Layout and child views are looked up by resource name rather than by generated ids.
 * setData fills the views from an App and records the row position. A tap on the action button is
 * passed to the adapter's listener together with that position, so setData must have run for the
 * click to carry a real position.
 */
package com.wa.sdk.wa.appwall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.wa.sdk.wa.appwall.adapter.AppsAdapter;
import com.wa.sdk.wa.appwall.bean.App;
import com.wa.sdk.wa.widget.ALinearLayout;
import com.wa.sdk.wa.widget.round.RoundImageView;

public class AppsItemView extends ALinearLayout implements View.OnClickListener {

    private RoundImageView mIvIcon;
    private ProgressBar mPbProgress;
    private TextView mTvTitle;
    private TextView mTvMemo;
    private Button mBtnOpt;

    private AppsAdapter.OnViewClickListener mOnViewClickListener;

    private int mIconSize = 0;
    /**
     * Stays -1 until setData runs, and onClick passes it to the listener unchanged.
     */
    private int mPosition = -1;

    public AppsItemView(Context context) {
        super(context);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AppsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        // Only the action button is wired to this listener, but the id is still compared so that
        // no other view can trigger onOptClicked.
        if (mOnViewClickListener != null && v.getId() == getIdentifier("wa_sdk_btn_item_apw_apps_opt", "id")) {
            mOnViewClickListener.onOptClicked(v, mPosition);
        }
    }

    public void setOnViewClickListener(AppsAdapter.OnViewClickListener onViewClickListener) {
        this.mOnViewClickListener = onViewClickListener;
    }

    public void setData(App app, int position) {
        mPosition = position;
        // Clearing the old icon and showing the spinner first keeps a reused row from showing the
        // previous app's image while the new one loads.
        mIvIcon.setImageDrawable(null);
        mPbProgress.setVisibility(VISIBLE);
        // With a null app only the icon is cleared and the spinner shown; the title, memo and
        // button keep whatever they showed before.
        if (app != null) {
            loadImageCenterCrop(app.getApp_icon(), mIvIcon, mIconSize, mIconSize, new Callback() {
                @Override
                public void onSuccess() {
                    mPbProgress.setVisibility(GONE);
                }

                @Override
                public void onError() {

                }
            });

            mTvTitle.setText(app.getApp_name());
            mTvMemo.setText(app.getRemark());

            // setText receives a string resource id here, so the label is "play" for installed
            // apps and "install" otherwise.
            if (app.isInstalled()) {
                mBtnOpt.setText(getIdentifier("wa_sdk_play", "string"));
            } else {
                mBtnOpt.setText(getIdentifier("wa_sdk_install", "string"));
            }
        }

    }

    private void initView(Context context) {
        int layoutId = getIdentifier("wa_sdk_item_apw_apps", "layout");
        inflate(context, layoutId, this);

        int iconId = getIdentifier("wa_sdk_iv_item_apw_apps_icon", "id");
        mIvIcon = findViewById(iconId);
        int progressId = getIdentifier("wa_sdk_pb_item_apw_apps_progress", "id");
        mPbProgress = findViewById(progressId);
        int titleId = getIdentifier("wa_sdk_tv_item_apw_apps_title", "id");
        mTvTitle = findViewById(titleId);
        int memoId = getIdentifier("wa_sdk_tv_item_apw_apps_memo", "id");
        mTvMemo = findViewById(memoId);
        int optId = getIdentifier("wa_sdk_btn_item_apw_apps_opt", "id");
        mBtnOpt = findViewById(optId);
        mBtnOpt.setOnClickListener(this);

        // The view has not been laid out yet inside the constructor, so getWidth is 0 here and the
        // icon is requested at 100 by 100 pixels.
        mIconSize = mIvIcon.getWidth();
        if(mIconSize <= 0) {
            mIconSize = 100;
        }
    }
}
