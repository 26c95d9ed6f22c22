/*
 * Builds a logcat tab indicator by inflating wa_sdk_layout_logcat_tab into itself and keeping its
 * title view, whose text setTitle changes.
 */
package com.wa.sdk.wa.common.logcat.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Tab indicator of the logcat screen: a title on the tab background.
 */
public class LogcatTabView extends FrameLayout {
    private TextView mTvTitle;

    public LogcatTabView(Context context) {
        super(context);
        // The layout and the id are found by name in the host app's package, so both resources
        // must exist there.
        String packageName = context.getPackageName();
        LayoutInflater.from(context).inflate(getResources().getIdentifier("wa_sdk_layout_logcat_tab", "layout", packageName), this);
        mTvTitle = (TextView) findViewById(getResources().getIdentifier("wa_sdk_tv_logcat_tab_title", "id", packageName));
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
