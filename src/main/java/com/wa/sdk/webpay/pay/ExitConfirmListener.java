/*
 * Positive-button handler for the exit dialog: it marks the activity's shared purchase result as
 * canceled, with the activity's cancel message, then finishes the payment page with
 * RESULT_CANCELED.
 */
package com.wa.sdk.webpay.pay;

import android.app.Activity;
import android.content.DialogInterface;

import com.wa.sdk.common.model.WACallback;

/**
 * 确认退出监听器
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final WebViewActivity activity;

    ExitConfirmListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.purchaseResult.setCode(WACallback.CODE_CANCELED);
        activity.purchaseResult.setMessage(activity.cancelMessage);
        activity.finishWithResult(Activity.RESULT_CANCELED); // 结束支付界面
    }
}
