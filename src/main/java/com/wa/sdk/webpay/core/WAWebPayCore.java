/*
 * Core hook for the web pay module: initialize overwrites the SDK version string and rebuilds the
 * log tag from it, while debug mode is ignored.
 */
package com.wa.sdk.webpay.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.webpay.SdkLogTag;
import com.wa.sdk.webpay.SdkVersion;

/**
 * <b>功能描述</b>：WebPay功能内核类<br>
 */
public class WAWebPayCore extends WAICore {
    @Override
    public void initialize(Activity activity) {
        SdkVersion.version = "3.6.0_WP3.6.0";
        // The log tag must be rebuilt here because SdkLogTag reads the version only once, when its
        // class loads.
        SdkLogTag.logTag = "WA_SDK_" + SdkVersion.version;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {

    }
}
