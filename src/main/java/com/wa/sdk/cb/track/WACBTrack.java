/*
 * Adapts the SDK's tracking contract to the shared Chartboost tracker. Heartbeat start and stop
 * and event tracking all delegate to its singleton, while Google Play purchases go straight to
 * Chartboost analytics.
 */
package com.wa.sdk.cb.track;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WACBTrack extends WAITrack {
    @Override
    public void startHeartBeat(Activity activity) {
        ChartboostTracker.getInstance().onStart(activity);
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        ChartboostTracker.getInstance().onStop(activity);
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        ChartboostTracker.getInstance().trackEvent(context, event);
    }

    /**
     * Unlike trackEvent, this skips the tracker's initialized and enabled checks. Every argument,
     * including purchase data and signature, is also written to the common event log.
     */
    public void trackInAppGooglePlayPurchaseEvent(String title, String description, String price, String currency, String productID,String purchaseData, String purchaseSignature){
        CBAnalytics.trackInAppGooglePlayPurchaseEvent(title,description,price,currency,productID,purchaseData,purchaseSignature);
        WACommonProxy.logEvent("CHARTBOOST", "trackInAppGooglePlayPurchaseEvent",
                System.currentTimeMillis(), "title：" + title + "\ndescription：" + description + "\nprice：" + price + "\ncurrency:" + currency + "\nproductID:" + productID + "\npurchaseData:" + purchaseData + "\npurchaseSignature:" + purchaseSignature);
    }
}
