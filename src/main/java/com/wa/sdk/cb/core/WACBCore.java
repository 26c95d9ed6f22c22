/*
 * Plugs Chartboost into the SDK's core component contract. Initialization relabels the version and
 * log tag, then starts the shared tracker. Debug mode switches Chartboost logging fully on or off.
 * The remaining hooks are empty or give fixed null/false answers, and exit reports an error.
 */
package com.wa.sdk.cb.core;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.wa.sdk.cb.ChartboostVersion;
import com.wa.sdk.cb.SdkTag;
import com.wa.sdk.cb.track.ChartboostTracker;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;

public class WACBCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        ChartboostVersion.version = "3.6.1_CB3.6.1";
        // The tag was computed from the version when its class loaded, so reassigning the version
        // alone does not change it; rebuilding it here makes later logs carry the new label.
        SdkTag.tag = "WA_SDK_" + ChartboostVersion.version;
        ChartboostTracker.getInstance().init(activity);
    }

    @Override
    public void destroy(Context context) {
        LogUtil.w(SdkTag.tag, "CharBoost core Not support destroy");
    }

    @Override
    public void setDebugMode(boolean debuggable) {
        Chartboost.setLoggingLevel(debuggable ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    @Override
    public String getClientId(Context context) {
        return null;
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    @Override
    public void fetchDeferredAppLinkData(Context context, WACallback callback) {

    }

    @Override
    public void reportInstallCampaign(Context context) {

    }

    @Override
    public String getGGAdvertisingId(Context context) {
        return null;
    }

    @Override
    public void exitGame(Activity activity, WACallback callback) {
        LogUtil.w(SdkTag.tag, "CharBoost core Not support exitGame");
        // The callback is optional; when present it receives code 400 with the same message that
        // was logged.
        if (callback != null) {
            callback.onError(400, "CharBoost core Not support exitGame", null, null);
        }
    }
}
