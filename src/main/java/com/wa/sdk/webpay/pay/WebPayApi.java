/*
 * Singleton that opens WebViewActivity for a payment and turns the activity's result into calls on
 * the caller's callback. Creating the instance registers a WebPayResultCallback under the web pay
 * request code, which calls handleResult with each result. startPay stores the callback in one
 * shared field, so a later payment replaces the earlier callback. If init has run, success and
 * error messages come from string resources; otherwise fixed English texts are used.
 */
package com.wa.sdk.webpay.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.webpay.SdkLogTag;

/**
 * <b>功能描述</b>：WebPay功能实现类<br>
 */
public class WebPayApi {
    private static WebPayApi instance = null;

    /**
     * 在Activity的onActivityResult方法中进行回调
     */
    private WACallback payCallback = null;

    /**
     * Web支付请求码
     */
    final int requestCode = WACallbackManagerImpl.RequestCodeOffset.WebPay.toRequestCode();

    private Context appContext;

    private WebPayApi() {
        // Registration happens once, when the singleton is first created.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WebPayResultCallback(this));//注册回调处理
    }

    /**
     * 获取WebPayApi实例
     * @return
     */
    protected static WebPayApi getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (WebPayApi.class) {
            if (instance == null) {
                instance = new WebPayApi();
            }
            return instance;
        }
    }

    protected void init(Context context, WACallback initCallback) {
        // Only the application context is kept, and it is used later just to look up result
        // message strings.
        appContext = context.getApplicationContext();
    }

    /**
     * 打开Web支付界面
     * @param activity
     * @param payChannel
     * @param purchaseCallback
     */
    protected void startPay(Activity activity, WASdkPayChannel payChannel, WACallback purchaseCallback) {
        LogUtil.d(SdkLogTag.logTag, "WAWebPayApi---WA WebPay is running---");
        payCallback = purchaseCallback;
        Intent intent = new Intent(activity, WebViewActivity.class);
        Bundle mBundle = new Bundle();
        // The channel travels as a Serializable extra under the key payChannel, which is the key
        // WebViewActivity reads.
        mBundle.putSerializable("payChannel", payChannel);
        intent.putExtras(mBundle);
        activity.startActivityForResult(intent, requestCode);//将此次支付内容发起（内支付界面）给Activity方法
    }

    /**
     * 处理支付界面返回的结果
     *
     * @return 请求码是否属于Web支付
     */
    boolean handleResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.requestCode) {
            if (payCallback != null) {
                // Any RESULT_CANCELED becomes onCancel without reading the extras, and the
                // activity also uses this code when it exits on an error before loading the page.
                if (resultCode == Activity.RESULT_CANCELED) {// 是否被用户手动取消
                    payCallback.onCancel();
                } else {
                    if (intent == null) {
                        payCallback.onError(WACallback.CODE_ERROR, "Result data is null", null, null);
                        return true;
                    }

                    // Dispatch depends on the code the activity put in the payUIResult parcelable;
                    // a code other than success, canceled or error gets no callback.
                    WAPurchaseResult resultData = intent.getParcelableExtra("payUIResult");
                    if (resultData == null) {
                        payCallback.onError(WACallback.CODE_ERROR, "Result data is null", null, null);
                    } else if (WACallback.CODE_SUCCESS == resultData.getCode()) {
                        String message = "Payment is successful!";
                        // Without init, appContext is null and the fixed English message is kept.
                        if (appContext != null) {
                            Resources resources = appContext.getResources();
                            int id = resources.getIdentifier("wa_sdk_payui_succ", "string", appContext.getPackageName());
                            message = appContext.getString(id);
                        }
                        payCallback.onSuccess(WACallback.CODE_SUCCESS, message, resultData);
                    } else if (WACallback.CODE_CANCELED == resultData.getCode()) {
                        payCallback.onCancel();
                    } else if (WACallback.CODE_ERROR == resultData.getCode()) {
                        String message = "Payment is fail!";
                        if (appContext != null) {
                            Resources resources = appContext.getResources();
                            int id = resources.getIdentifier("wa_sdk_payui_error", "string", appContext.getPackageName());
                            message = appContext.getString(id);
                        }
                        payCallback.onError(WACallback.CODE_ERROR, message, resultData, new Throwable());
                    }
                }
            }
            // True means the request code belonged to web pay, whether or not a callback was set.
            return true;
        } else {
            // A request code from elsewhere cancels the pending callback and returns false.
            if (payCallback != null) {
                payCallback.onCancel();
            }
            return false;
        }
    }
}
