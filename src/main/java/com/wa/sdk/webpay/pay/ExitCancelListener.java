/*
 * Negative-button handler for the payment exit dialog; clicking it just closes the dialog and
 * leaves the payment page open.
 */
package com.wa.sdk.webpay.pay;

import android.content.DialogInterface;

/**
 * 取消退出监听器
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
    final WebViewActivity activity;

    ExitCancelListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 继续留在支付界面，不做处理
    }
}
