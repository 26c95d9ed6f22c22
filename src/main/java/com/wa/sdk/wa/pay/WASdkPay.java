/*
 * Adapts the WAIPay interface to the shared WASdkIab instance. Inventory, pay and destroy calls
 * are forwarded to it, initialize only sets up WAWebPayReporter, and activity results are never
 * consumed.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

public class WASdkPay extends WAIPay {

    /**
     * The service counts as available when the component factory can build a PAY component under
     * the WINGA name.
     */
    @Override
    public boolean isPayServiceAvailable(Context context) {
        WAIPay payComponent = WAComponentFactory.createComponent("WINGA", "PAY");
        return payComponent != null;
    }

    /**
     * The callback is never invoked here; only the reporter is initialized.
     */
    @Override
    public void initialize(Context context, final WACallback<WAResult> callback) {
        //do report log
        WAWebPayReporter.getInstance().initialize(context);
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        WASdkIab.getInstance().queryInventory(callback);
    }

    @Override
    public void pay(final Activity activity, String waProductId, final String extInfo, WACallback<WAPurchaseResult> callback) {
        WASdkIab.getInstance().pay(activity, waProductId, extInfo, callback);
    }

    @Override
    public void onDestroy() {
        WASdkIab.getInstance().onDestroy();
    }

    /**
     * Always returns false, so activity results are left for other handlers.
     */
    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        return false;
    }
}
