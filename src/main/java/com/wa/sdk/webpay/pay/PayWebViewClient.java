/*
 * Watches each finished page load in the payment web view. When the URL path ends with one of
 * three configured result paths, it stores a code and the activity's matching message in the
 * activity's purchase result and posts message 1 to the activity's handler.
 */
package com.wa.sdk.webpay.pay;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wa.sdk.common.WAConfig;

/**
 * Ends the payment when the pay page arrives at the server's success, failure or cancel page.
 */
class PayWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    PayWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // String.valueOf turns a null path into the text "null", so the suffix checks below never
        // see null.
        String path = String.valueOf(Uri.parse(url).getPath());
        // Checks run in order and only the first matching suffix finishes: success gives 200,
        // failure 400, cancel -100.
        if (path.endsWith(WAConfig.URL_PAY_UI_SUCCESS)) {
            finish(200, activity.successMessage);
        } else if (path.endsWith(WAConfig.URL_PAY_UI_FAIL)) {
            finish(400, activity.errorMessage);
        } else if (path.endsWith(WAConfig.URL_PAY_UI_CANCEL)) {
            finish(-100, activity.cancelMessage);
        }
    }

    private void finish(int code, String message) {
        activity.purchaseResult.setCode(code);
        activity.purchaseResult.setMessage(message);
        activity.handler.sendEmptyMessage(1);
    }
}
