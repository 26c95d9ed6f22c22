/*
 * Handler bound to a WebViewActivity: a message whose what is 1 finishes the page with RESULT_OK
 * and whatever purchase result the activity holds, and other codes are ignored.
 */
package com.wa.sdk.webpay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 结束支付界面的Handler
 */
class FinishHandler extends Handler {

    final WebViewActivity activity;

    FinishHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.finishWithResult(Activity.RESULT_OK);
                break;
            default:
                break;
        }
    }
}
