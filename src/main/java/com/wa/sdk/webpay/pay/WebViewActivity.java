/*
 * Activity that shows the payment page in a WebView and returns the outcome to its caller as a
 * WAPurchaseResult. On creation it reads the pay channel from the intent and sets up the WebView.
 * It then builds a sorted parameter map, signs values taken in a fixed order, and posts the map to
 * the SDK's pay endpoint. The back key, back button and close button either step back in web
 * history or ask for confirmation before leaving. Each exit in this code goes through
 * finishWithResult, which adds the product and channel fields and puts the result under
 * payUIResult.
 */
package com.wa.sdk.webpay.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.webpay.SdkLogTag;
import com.wa.sdk.webpay.SdkVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <b>功能描述</b>：WA使用WebView实现支付页面<br>
 */
public class WebViewActivity extends Activity {
    /**
     * 超时时间（毫秒）
     */
    private final int timeoutMillis = 5 * 1000;

    /**
     * 结束支付界面的Message ID
     */
    private final int finishWhat = 1;
    /**
     * WebView对象
     */
    private WebView webView = null;
    /**
     * 支付渠道数据
     */
    private WASdkPayChannel payChannel;
    /**
     * 支付结果对象
     */
    WAPurchaseResult purchaseResult = null;
    /**
     * 支付成功信息
     */
    String successMessage;
    /**
     * 支付取消信息
     */
    String cancelMessage;
    /**
     * 支付失败信息
     */
    String errorMessage;

    /**
     * 进度条
     */
    ProgressBar progressBar;

    /**
     * 用于结束支付界面的Handler
     */
    Handler handler = new FinishHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result object is created first, so that every exit path, the dialog listeners and
        // the finish handler can write to it.
        purchaseResult = new WAPurchaseResult();
        // The layout and later ids are looked up by name at runtime through getResourceId, not
        // through the R constants.
        setContentView(getResourceId("wa_web_pay_activity_webview", "layout"));

        // Messages must load before the channel check, because the error path just below uses
        // errorMessage.
        loadMessages();//支付结果提示信息

        // Without a pay channel the page closes at once with an error code but with
        // RESULT_CANCELED, which WebPayApi reports as a cancel.
        if (!hasPayChannel()) {
            purchaseResult.setCode(WACallback.CODE_ERROR);
            purchaseResult.setMessage(errorMessage);
            finishWithResult(Activity.RESULT_CANCELED);//返回支付错误信息

        } else {

            // Setup must come before postUrl below, which uses the webView field.
            setupWebView();

            String cpsChannel = WASdkProperties.getInstance().getChannel();
            // A TreeMap keeps the parameter keys in sorted order whenever the map is iterated.
            SortedMap<String, Object> requestMap = new TreeMap<String, Object>();
            requestMap.put("sdkVer", SdkVersion.version);
            requestMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestMap.put("channel", payChannel.getChannelName());
            requestMap.put("productId", payChannel.getWaProductId());
            requestMap.put("userId", WASdkProperties.getInstance().getUserId());
            requestMap.put("serverId", WASdkProperties.getInstance().getServerId());
            requestMap.put("gameUserId", WASdkProperties.getInstance().getGameUserId());
            requestMap.put("os", WASdkProperties.getInstance().getOS());
            requestMap.put("extInfo", payChannel.getExtInfo());
            requestMap.put("clientId", WASdkProperties.getInstance().getClientId());
            // cpsChannel is sent and signed only when it is not empty, which keeps the parameters
            // and the signature in step.
            if (!StringUtil.isEmpty(cpsChannel)) {
                requestMap.put("cpsChannel", cpsChannel);
            }
            String encodeCollectionInfo = null;
            try {
                // collectionInfo is URL-encoded for the map but appended raw to the signature
                // string below; if encoding fails, the key is still put with a null value.
                encodeCollectionInfo = URLEncoder.encode(WASdkProperties.getInstance().getCollectionInfo(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(SdkLogTag.logTag, "WebViewActivity--Error happen when encode collectionInfo");
            }
            requestMap.put("collectionInfo", encodeCollectionInfo);

            // APPID+APPKEY+channel+clientId+extInfo+productId+sdkVer+serverId+gameUserId+userId+cpsChannel(可选)+collectionInfo
            StringBuilder signStrBuilder = new StringBuilder();
            // This order is fixed and differs from the map's sorted key order; changing the order
            // or any value here changes the osign digest.
            signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(payChannel.getChannelName())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(payChannel.getExtInfo())
                    .append(payChannel.getWaProductId())
                    .append(SdkVersion.version)
                    .append(WASdkProperties.getInstance().getServerId())
                    .append(WASdkProperties.getInstance().getGameUserId())
                    .append(WASdkProperties.getInstance().getUserId());
            if (!StringUtil.isEmpty(cpsChannel)) {
                signStrBuilder.append(cpsChannel);
            }
            signStrBuilder.append(WASdkProperties.getInstance().getCollectionInfo());

            try {
                // osign is the hex digest from WAUtil.getMD5Hex; if the algorithm is unavailable,
                // the page exits with an error result before anything loads.
                requestMap.put("osign", WAUtil.getMD5Hex(signStrBuilder.toString()));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkLogTag.logTag, "WebViewActivity--sign error when do payment:" + LogUtil.getStackTrace(e));
                purchaseResult.setCode(WACallback.CODE_ERROR);
                purchaseResult.setMessage(errorMessage);
                finishWithResult(Activity.RESULT_CANCELED);//返回支付错误信息
                return;
            }
            String paramsStr = null;
            try {
                paramsStr = HttpRequest.getParamsString(requestMap, false, false);
                // The parameters go as the POST body to the base URL plus /v2/pay/do_pay.do, and
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                webView.postUrl(WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/do_pay.do", paramsStr.getBytes());//以POST方式传参数
                // The initiated-payment event is tracked only once postUrl has been called, so the
                // earlier failure paths skip it.
                WAEvent initiatedPaymentEvent = new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment").build();
                initiatedPaymentEvent.track(this);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(SdkLogTag.logTag, "WebViewActivity--construct parameter error when do payment:" + LogUtil.getStackTrace(e));
                purchaseResult.setCode(WACallback.CODE_ERROR);
                purchaseResult.setMessage(errorMessage);
                finishWithResult(Activity.RESULT_CANCELED);//返回支付错误信息
                return;
            }
        }
    }

    /**
     * 点击“后退”按钮，点击结果同用户点击“返回”键
     *
     * @param view
     */
    public void onBackClick(View view) {
        // A null webView means setup never ran, as on the missing-channel path, and the click is
        // then ignored.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * 点击“关闭”按钮，弹出退出对话框
     *
     * @param view
     */
    public void onCloseClick(View view) {
        showExitDialog();
    }

    /**
     * 用户点击“返回”键，如果存在上一个页面，返回上一个页面，否则弹出退出对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key presses, so the system back action never
        // runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showExitDialog();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and nulling the field makes the back
        // handlers treat it as absent.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    /**
     * 加载消息
     */
    private void loadMessages() {
        // Strings are found by name in the host package; a missing name gives id 0, and getString
        // then throws Resources.NotFoundException.
        successMessage = getString(getResourceId("wa_sdk_payui_succ", "string"));
        cancelMessage = getString(getResourceId("wa_sdk_payui_cancel", "string"));
        errorMessage = getString(getResourceId("wa_sdk_payui_error", "string"));
    }

    /**
     * 判断Intent中是否带有支付渠道
     *
     * @return 判断后的结果
     */

    private boolean hasPayChannel() {
        // Besides the check, this stores the channel in the payChannel field that onCreate and
        // finishWithResult read.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        payChannel = (WASdkPayChannel) intent.getSerializableExtra("payChannel");
        return null != payChannel;
    }

    /**
     * 配置WebView属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // The cast relies on the layout's wv_pay_webview view being a WebView.
        webView = (WebView) findViewById(getResourceId("wv_pay_webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        // Multiple-window support together with automatic window opening lets page scripts open
        // windows, which PayChromeClient.onCreateWindow handles.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 支持网页内部javascript打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new PayChromeClient(this));
        webView.setWebViewClient(new PayWebViewClient(this));
        progressBar = (ProgressBar) findViewById(getResourceId("pb_pay_progress", "id"));
        // A maximum of 100 matches the 0 to 100 progress values that PayChromeClient passes in.
        progressBar.setMax(100);
    }

    /**
     * 弹出退出对话框
     */
    private void showExitDialog() {
        // The title, message and button labels are looked up by name on each call; the positive
        // button ends the payment as canceled, and the negative one only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(getResourceId("wa_sdk_web_pay_notice", "string")))
                .setMessage(getString(getResourceId("wa_sdk_web_pay_confirm_exit", "string")))
                .setPositiveButton(getString(getResourceId("wa_sdk_web_pay_ok", "string")), new ExitConfirmListener(this))
                .setNegativeButton(getString(getResourceId("wa_sdk_web_pay_cancel", "string")), new ExitCancelListener(this))
                .show();
    }

    /**
     * 支付界面结束并返回支付结果
     *
     * @param result 结果值
     */
    final void finishWithResult(int result) {
        Intent intent = new Intent();
        // payChannel is null only when the intent carried none; the result then holds just its
        // code and message.
        if (payChannel != null) {
            purchaseResult.setWAProductId(payChannel.getWaProductId());
            purchaseResult.setSku(payChannel.getChannelProductId());
            purchaseResult.setExtInfo(payChannel.getExtInfo());
            purchaseResult.setPlatform(payChannel.getChannelName());
        }

        Bundle bundle = new Bundle();
        // payUIResult is the extra key WebPayApi.handleResult reads.
        bundle.putParcelable("payUIResult", purchaseResult);
        intent.putExtras(bundle);
        // setResult must come before finish for the caller to receive this result.
        setResult(result, intent);
        finish();
    }

    /**
     * 获取资源ID
     *
     * @param name 名称
     * @param defType 类型
     * @return ID
     */
    protected int getResourceId(String name, String defType) {
        // getIdentifier returns 0 when no resource with that name and type exists in this package.
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request codes are handled here; every code falls through to default.
        switch (requestCode) {
            default:
                break;
        }
    }
}
