/*
 * Shows a full-screen dialog with one text area and one close control, both looked up by resource
 * name at runtime instead of through generated resource ids. Each constructor loads the layout,
 * stretches the window and binds the views, so setMessage can be called as soon as construction
 * returns.
 */
package com.wa.sdk.wa.common.logcat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 错误日志详细提示对话框
 */
public class DetailDialog extends Dialog {
    private TextView mTvMessage;

    public DetailDialog(Context context) {
        // The theme is resolved by name in the host package; if no style with that name exists,
        // getIdentifier yields 0.
        this(context, context.getResources().getIdentifier("WADetailDialogTheme", "style", context.getPackageName()));
    }

    public DetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Delegates to the one-argument constructor, so the named theme and the layout are set up
        // before the cancel settings are applied.
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
    
    public void setMessage(CharSequence text) {
        mTvMessage.setText(text);
    }

    private void init(Context context) {
        int layoutId = context.getResources().getIdentifier("wa_sdk_layout_detail_dialog", "layout", context.getPackageName());
        setContentView(layoutId);

        // The window attributes are changed only after setContentView, and MATCH_PARENT on both
        // axes makes the dialog fill the window's full width and height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        initView(context);
    }

    private void initView(Context context) {
        int tvId = context.getResources().getIdentifier("wa_sdk_tv_detail_text", "id", context.getPackageName());
        mTvMessage = (TextView) findViewById(tvId);

        int closeId = context.getResources().getIdentifier("wa_sdk_detail_close", "id", context.getPackageName());
        findViewById(closeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so a cancel listener set through the protected
                // constructor is also notified.
                DetailDialog.this.cancel();
            }
        });
    }
}
