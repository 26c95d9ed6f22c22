/*
 * Static front for the components that WASdkProperties lists under the PAY module; it keeps no
 * state and asks WAComponentFactory for a component on each call. Lifecycle calls (initialize,
 * entryPayInit, onDestroy) go to every component the factory can create, and null results are
 * skipped. queryInventory and payUI go only to the WINGA component and report an error through the
 * callback when it cannot be created. Payment counts as available only when WINGA and at least one
 * other PAY component both report availability.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;
import java.util.SortedMap;

public final class WAPayProxy {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, and the trailing L makes
     * the last multiplication a long one.
     */
    public static final long ORDER_EFFECTIVE_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Available only when the WINGA pay component is available and at least one
     * other pay component is available as well.
     */
    public static boolean isPayServiceAvailable(Context context) {
        boolean available = false;
        SortedMap<String, WAComponent> components =
                WASdkProperties.getInstance().getComponentsByModule("PAY");
        // An empty module map, or one without a WINGA entry, leaves the result false.
        if (!components.isEmpty()) {
            if (components.containsKey("WINGA")) {
                WAIPay waPay = WAComponentFactory.createComponent("WINGA",
                        "PAY");
                // A WINGA that cannot be created or reports unavailable also returns false without
                // checking the other components.
                if (waPay != null && waPay.isPayServiceAvailable(context)) {
                    // WINGA is removed so the loop tests only the other components; for example,
                    // with WINGA plus one other component that is unavailable, the result stays
                    // false.
                    components.remove("WINGA");
                    for (WAComponent cp : components.values()) {
                        waPay = WAComponentFactory.createComponent(cp.getPlaf(),
                                cp.getModule());
                        if (waPay != null) {
                            if (waPay.isPayServiceAvailable(context)) {
                                available = true;
                                // The first other component that is available settles the answer,
                                // so the rest are never created.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return available;
    }

    public static void initialize(Context context, WACallback<WAResult> callback) {
        Map<String, WAComponent> components = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        if (!components.isEmpty()) {
            for (WAComponent component : components.values()) {
                WAIPay waPay = WAComponentFactory.createComponent(component.getPlaf(),
                        component.getModule());
                if (waPay != null) {
                    // The same callback object is passed to every component, so one
                    // caller-supplied callback is shared across all of them.
                    waPay.initialize(context, callback);
                }
            }
        }
    }

    public static void queryInventory(WACallback<WASkuResult> callback) {
        WAIPay waPay = WAComponentFactory.createComponent("WINGA",
                "PAY");
        // If the factory returns null the caller gets CODE_ERROR with null extras; with a null
        // callback the failure goes unreported.
        if (waPay == null) {
            if (callback != null) {
                String message = "Pay api not supported for WA platform : load api failed";
                callback.onError(WACallback.CODE_ERROR, message, null,
                        null);
            }
        } else {
            waPay.queryInventory(callback);
        }
    }

    public static void payUI(Activity activity,
                             String waProductId,
                             String extInfo,
                             WACallback<WAPurchaseResult> callback) {
        WAIPay waPay = WAComponentFactory.createComponent("WINGA",
                "PAY");
        if (waPay == null) {
            if (callback != null) {
                String message = "Pay api not supported ui pay : load api failed";
                // Uses CODE_API_NOT_SUPPORTED, unlike the CODE_ERROR that queryInventory reports
                // for the same failure.
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, message, null, null);
            }
        } else {
            // Forwards to the abstract pay method, not WAIPay.payUI, passing the product id and
            // extInfo unchanged.
            waPay.pay(activity, waProductId, extInfo, callback);
        }
    }

    public static void entryPayInit(Activity activity, Intent intent){
        Map<String, WAComponent> components = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        if (!components.isEmpty()) {
            for (WAComponent component : components.values()) {
                WAIPay waPay = WAComponentFactory.createComponent(component.getPlaf(),
                        component.getModule());
                if (waPay != null) {
                    waPay.entryPayInit(activity,intent);
                }
            }
        }
    }

    public static void onDestroy() {
        Map<String, WAComponent> components = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        if (!components.isEmpty()) {
            for (WAComponent component : components.values()) {
                WAIPay waPay = WAComponentFactory.createComponent(component.getPlaf(),
                        component.getModule());
                if (waPay != null) {
                    // Every PAY component the factory can create gets onDestroy, in the map's
                    // iteration order.
                    waPay.onDestroy();
                }
            }
        }
    }
}
