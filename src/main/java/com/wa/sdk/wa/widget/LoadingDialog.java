/*
 * Builds a themed dialog from the layout wa_sdk_layout_loading_dialog and shows it at once from a
 * static factory. The private constructor makes the factories the only way to create one. Callers
 * keep the returned dialog to dismiss it.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * A spinner with an optional message. Both factory methods create the dialog and show it.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, getIdentifier(context, "WASdkLoadingDialogTheme", "style"));
        setContentView(getIdentifier(context, "wa_sdk_layout_loading_dialog", "layout"));
    }

    public static LoadingDialog showLoadingDialog(Context context, String msg) {
        // Back and outside touches do not close this one, so it has to be dismissed in code.
        return showLoadingDialog(context, msg, false, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String msg, boolean cancelable,
                                                  boolean canceledOnTouchOutside,
                                                  DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        TextView tvMessage = dialog.findViewById(getIdentifier(context, "wa_sdk_tv_loading_dialog_message", "id"));
        tvMessage.setText(msg);
        // Null or empty text hides the message view, leaving the rest of the layout.
        tvMessage.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null listener means nothing runs on cancel.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
