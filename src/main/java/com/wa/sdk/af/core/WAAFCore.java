/*
 * Module entry for the AppsFlyer core that sets up version and log tag, then starts the tracker.
 */
package com.wa.sdk.af.core;

import android.app.Activity;

import com.wa.sdk.appsflyer.AppsFlyerTag;
import com.wa.sdk.appsflyer.AppsFlyerVersion;
import com.wa.sdk.af.track.AppsFlyerTracker;
import com.wa.sdk.core.WAICore;

public class WAAFCore extends WAICore
{

    @Override
    public void initialize(Activity activity)
    {
        AppsFlyerVersion.version = "3.6.1_AF3.6.1";
        // Rebuilds the tag from the new version, because the tag's static initializer may already
        // have run with the old one.
        AppsFlyerTag.tag = "WA_SDK_" + AppsFlyerVersion.version;
        AppsFlyerTracker.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode)
    {
        AppsFlyerTracker.getInstance().setDebugLog(debugMode);
    }
}
