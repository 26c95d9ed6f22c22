/*
 * Abstract contract for a pay component, which WAPayProxy obtains through WAComponentFactory to
 * run availability checks, initialization, inventory queries, purchases, entry setup and teardown.
 * Subclasses must implement the abstract methods, while payUI and entryPayInit do nothing by
 * default and fetchProductInformationForIds returns false.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;

public abstract class WAIPay {

    public abstract boolean isPayServiceAvailable(Context context);

    public abstract void initialize(Context context, WACallback<WAResult> callback);

    public abstract void queryInventory(WACallback<WASkuResult> callback);

    public abstract void pay(Activity activity, String waProductId, String extInfo,
                    WACallback<WAPurchaseResult> callback);

    public abstract void onDestroy();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent intent);

    public void payUI(Activity activity,
                      WASdkPayChannel sdkPayChannel,
                      WACallback<WAPurchaseResult> callback) {
    }

    /**
     * Empty by default, since WAPayProxy.entryPayInit calls this on every PAY component it can
     * create, including components with no entry handling.
     */
    public void entryPayInit(Activity activity, Intent intent) {
    }

    /**
     * Default ignores the map and returns false.
     */
    public boolean fetchProductInformationForIds(Map<String,String>productIds){
        return false;
    }

}
