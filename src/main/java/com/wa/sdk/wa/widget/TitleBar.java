/*
 * Inflates the title bar layout into itself and keeps its left button and title view. Callers then
 * set the button's icon and click handler, and the title's text and color, from resource ids.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Title bar of the SDK's screens: a left image button and a title, from layout
 * wa_sdk_layout_titlebar.
 */
public class TitleBar extends FrameLayout {

    private ImageButton mBtnLeft;
    private TextView mTvTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this FrameLayout.
        LayoutInflater.from(context).inflate(getIdentifier("wa_sdk_layout_titlebar", "layout"), this, true);
        mBtnLeft = (ImageButton) findViewById(getIdentifier("wa_sdk_btn_titlebar_left", "id"));
        mTvTitle = (TextView) findViewById(getIdentifier("wa_sdk_tv_titlebar_title", "id"));
    }

    public void setLeftButton(int drawableResId, View.OnClickListener listener) {
        mBtnLeft.setImageResource(drawableResId);
        mBtnLeft.setOnClickListener(listener);
        // Made visible here, so a bar whose left button is never set keeps whatever visibility the
        // layout gives it.
        mBtnLeft.setVisibility(View.VISIBLE);
    }

    public void setTitleText(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleTextColor(int colorResId) {
        // Takes a color resource id, not a color value; a raw color int would not resolve.
        mTvTitle.setTextColor(getResources().getColor(colorResId));
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
