/*
 * Holds the window manager, layout parameters and view for one activity's floating overlay, and
 * adds, repositions or removes that view through the window manager. showView must run first for
 * updateViewLayout to have an effect. If any of the three fields is missing, showView logs the
 * problem and skips the add.
 */
package com.wa.sdk.wa.common.bean;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;

/**
 * Flow item Bean
 */
public class WAFlowBean {
    public Activity activity;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;

    public void showView() {
        // The add needs all three fields; a failed add is logged rather than thrown, so the caller
        // cannot tell whether the view is attached.
        if (windowManager != null && layoutParams != null && view != null) {
            try {
                windowManager.addView(view, layoutParams);
            } catch (Exception e) {
                LogUtil.e(WASdkConstants.TAG, "FlowBean--" + LogUtil.getStackTrace(e));
            }
        } else {
            LogUtil.e(WASdkConstants.TAG, "FlowBean--Logcat Uninitialized");
        }
    }

    public void updateViewLayout() {
        if (windowManager != null && view != null && layoutParams != null) {
            try {
                windowManager.updateViewLayout(view, layoutParams);
            } catch (IllegalArgumentException e) {
                // The view is not attached: hidden, or its add failed in showView.
                LogUtil.e(WASdkConstants.TAG, "FlowBean--" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Removal needs no layout params, so it also works on a partly filled bean; any failure, such
     * as a view that was never attached, is ignored.
     */
    public void hideView() {
        try {
            if (windowManager != null && view != null) {
                // removeViewImmediate detaches the view synchronously instead of on a later frame.
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception ex) {
        }
    }
}
