/*
 * Pay component that hands its web pay work to the WebPayApi singleton: initialize stores the
 * application context there, and payUI opens the payment page with the caller's callback.
 * isPayServiceAvailable reports whether the component factory can create the WEBPAY PAY component.
 * The other pay operations do nothing, and onActivityResult always returns false; results reach
 * WebPayApi through the callback it registers when it is created.
 */
package com.wa.sdk.webpay.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WASdkPayChannel;

/**
 * <b>功能描述</b>：WA WebPay功能<br>
 */
public class WAWebPay extends WAIPay {
    @Override
    public boolean isPayServiceAvailable(Context context) {
        if (WAComponentFactory.createComponent("WEBPAY", "PAY") == null) {
            return false;
        }
        return true;
    }

    @Override
    public void initialize(Context context, WACallback initCallback) {
        WebPayApi.getInstance().init(context, initCallback);
    }

    @Override
    public void queryInventory(WACallback waCallback) {

    }

    @Override
    public void pay(Activity activity, String wpProductId, String extInfo,
                    WACallback purchaseCallback) {

    }

    @Override
    public void payUI(Activity activity, WASdkPayChannel payChannel, WACallback purchaseCallback) {
        WebPayApi.getInstance().startPay(activity, payChannel, purchaseCallback);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
