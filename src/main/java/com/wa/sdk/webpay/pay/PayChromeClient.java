/*
 * Chrome client for the payment WebView that drives the activity's progress bar and hosts pages
 * opened as new windows. Progress below 100 shows the bar at that value, and 100 hides it. A
 * window request creates a popup WebView that uses this same client and a fresh PayWebViewClient,
 * adds it inside the calling view and hands it back through the transport message. Closing the
 * window removes and destroys the popup. Only one popup is held in the field, so a second request
 * replaces the earlier reference.
 */
package com.wa.sdk.webpay.pay;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView Chrome网页内容变化监听器
 */
class PayChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    /**
     * 网页打开新窗口时使用的WebView
     */
    private WebView popupView = null;

    PayChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // For example, at 40 the bar is visible and shows 40; at 100 it is gone.
        int visibility = (newProgress < 100) ? View.VISIBLE : View.GONE;
        activity.progressBar.setVisibility(visibility);
        activity.progressBar.setProgress(newProgress);

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        popupView = new WebView(activity);
        popupView.getSettings().setJavaScriptEnabled(true);
        popupView.getSettings().setLoadWithOverviewMode(true);
        popupView.getSettings().setSupportZoom(true);
        popupView.getSettings().setDisplayZoomControls(true);
        popupView.getSettings().setBuiltInZoomControls(true);
        popupView.getSettings().setAllowFileAccess(true);
        popupView.getSettings().setSupportMultipleWindows(true);
        // 支持网页内部javascript打开窗口
        popupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Reusing this client lets the popup drive the same progress bar and route its own window
        // requests back through these methods.
        popupView.setWebChromeClient(this);

        popupView.setWebViewClient(new PayWebViewClient(activity));

        view.addView(popupView);

        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        // The null check makes a repeated close call do nothing once the popup is gone.
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
            ((ViewGroup) popupView.getParent()).removeView(popupView);
            popupView.destroy();
            popupView = null;
        }
    }

}
