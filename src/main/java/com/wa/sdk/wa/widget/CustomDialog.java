/*
 * Builds a centered, wrap-content alert-style dialog whose title, divider, message and two buttons
 * come from a layout looked up by name. Setters make their view visible when given content and
 * return the dialog, so calls can be chained. Each button setter stores a listener that the
 * button's click handler calls with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The click
 * handlers only call that listener, so closing the dialog is up to the listener.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {
    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private View mDivider;
    private Button mBtnNegative;
    /**
     * Null until a setNegativeButton call; while null, clicks on the negative button do nothing.
     */
    private OnClickListener mNegativeClickListener = null;
    private Button mBtnPositive;
    private OnClickListener mPositiveClickListener = null;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The theme is looked up by name, and the cancel listener goes to Dialog before init() builds
     * the views.
     */
    public CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, getIdentifier(context, "WASdkCustomDialogTheme", "style"));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        init(context);
    }

    public CustomDialog(Context context) {
        this(context, getIdentifier(context, "WASdkCustomDialogTheme", "style"));
    }

    private void init(Context context) {
        // Stored before initView() runs, because every view ID there is resolved through this
        // context.
        mContext = context;
        setContentView(getIdentifier(context, "wa_sdk_layout_custom_dialog", "layout"));

        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        mTvTitle = findViewById(getIdentifier(mContext, "wa_sdk_tv_custom_dialog_title", "id"));
        mDivider = findViewById(getIdentifier(mContext, "wa_sdk_view_custom_dialog_divider", "id"));
        mTvMessage = findViewById(getIdentifier(mContext, "wa_sdk_tv_custom_dialog_message", "id"));

        mBtnNegative = findViewById(getIdentifier(mContext, "wa_sdk_btn_custom_dialog_negative", "id"));
        mBtnPositive = findViewById(getIdentifier(mContext, "wa_sdk_btn_custom_dialog_positive", "id"));

        // The listener is read at click time, so a button setter called after initView() still
        // takes effect.
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mPositiveClickListener != null) {
                    mPositiveClickListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mNegativeClickListener != null) {
                    mNegativeClickListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * Both setTitle overrides route to the custom title view instead of the window title that
     * Dialog would use.
     */
    @Override public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override public void setTitle(int titleId) {
        setTitleText(titleId);
    }

    /**
     * A resId of 0 is ignored and leaves the title as it was; any other value shows the title
     * together with the divider.
     */
    public CustomDialog setTitleText(int resId) {
        if (resId != 0) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(resId);

            mDivider.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Null is ignored, while an empty string still makes the title and divider visible.
     */
    public CustomDialog setTitleText(CharSequence text) {
        if (text != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(text);

            mDivider.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setTitleTextGravity(int gravity) {
        mTvTitle.setGravity(gravity);
        return this;
    }

    /**
     * A resId of 0 leaves the message view unchanged.
     */
    public CustomDialog setMessage(int resId) {
        if (resId != 0) {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(resId);
        }
        return this;
    }

    /**
     * Null is ignored; repeated calls replace the text.
     */
    public CustomDialog setMessage(CharSequence message) {
        if (message != null) {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(message);
        }
        return this;
    }

    private CustomDialog setMessageTextGravity(int gravity) {
        mTvMessage.setGravity(gravity);
        return this;
    }

    /**
     * A null listener still shows the button, but its clicks then do nothing.
     */
    public CustomDialog setPositiveButton(int resId, OnClickListener listener) {
        mBtnPositive.setVisibility(View.VISIBLE);
        mBtnPositive.setText(resId);
        mPositiveClickListener = listener;
        return this;
    }

    public CustomDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        mBtnPositive.setVisibility(View.VISIBLE);
        mBtnPositive.setText(text);
        mPositiveClickListener = listener;
        return this;
    }

    /**
     * A later call replaces both the text and the listener.
     */
    public CustomDialog setNegativeButton(int resId, OnClickListener listener) {
        mBtnNegative.setVisibility(View.VISIBLE);
        mBtnNegative.setText(resId);
        mNegativeClickListener = listener;
        return this;
    }

    public CustomDialog setNegativeButton(CharSequence text, OnClickListener listener) {
        mBtnNegative.setVisibility(View.VISIBLE);
        mBtnNegative.setText(text);
        mNegativeClickListener = listener;
        return this;
    }

    /**
     * Resolves a resource by name in the app's own package; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
