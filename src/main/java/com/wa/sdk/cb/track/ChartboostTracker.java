/*
 * Bridges SDK tracking events to Chartboost analytics through one process-wide instance. init
 * reads manifest meta-data to decide whether tracking is enabled and, if so, starts Chartboost
 * with the configured app id and signature. trackEvent forwards events only after init has run
 * with meta-data present. Only the level-achieved event is mapped, to a highest-level-reached
 * record, and each forwarded event is also echoed to the common event log.
 */
package com.wa.sdk.cb.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.wa.sdk.cb.SdkTag;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.model.WAEvent;

import java.util.Map;

public class ChartboostTracker {
    private boolean initialized = false;
    private boolean enabled = false;
    private static ChartboostTracker instance = null;

    private ChartboostTracker() {
    }

    public static ChartboostTracker getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        synchronized (ChartboostTracker.class) {
            if (instance == null) {
                instance = new ChartboostTracker();
            }
            return instance;
        }
    }

    public void init(Activity activity) {
        if (initialized) {
            return;
        }
        Bundle metaData = WAUtil.getMataDatasFromManifest(activity);
        // With no meta-data bundle, initialized stays false, so a later call tries again.
        if (metaData != null) {
            enabled = metaData.getBoolean("com.wa.sdk.track.ENABLE_CHARTBOOST", false);
            // Chartboost starts only if tracking is enabled and both the app id and signature keys
            // exist. initialized is still set when tracking is off or a key is missing, so later
            // init calls return early and never retry.
            if (enabled && metaData.containsKey("com.wa.sdk.track.CHARTBOOST_APP_ID")
                    && metaData.containsKey("com.wa.sdk.track.CHARTBOOST_APP_SIGNATURE")) {
                Chartboost.startWithAppId(activity, metaData.getString("com.wa.sdk.track.CHARTBOOST_APP_ID"),
                        metaData.getString("com.wa.sdk.track.CHARTBOOST_APP_SIGNATURE"));
                Chartboost.a(activity);
                Chartboost.b(activity);
            }
            initialized = true;
        }
    }

    public void onStart(Activity activity) {
        Chartboost.d(activity);
    }

    public void onStop(Activity activity) {
        Chartboost.e(activity);
    }

    public void trackEvent(Context context, WAEvent event) {
        if (!initialized) {
            Log.d(SdkTag.tag, "WACBTrack--ChartBoost uninitialized");
            return;
        }
        if (!enabled) {
            Log.d(SdkTag.tag, "WACBTrack--Chartboost tracking was disabled");
            return;
        }
        if (!event.isChannelEnabled("CHARTBOOST")) {
            Log.d(SdkTag.tag, "WACBTrack--Chartboost tracking was disabled by event");
            return;
        }

        // Name and values come from the WINGA channel first. They fall back to the event defaults
        // when the channel name is empty or the channel values are null.
        String eventName = event.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            Log.e(SdkTag.tag, "WACBTrack--Chartboost tracking error: eventName was null");
            return;
        }

        Map<String, Object> values = event.getChannelEventValues("WINGA");
        if (values == null) {
            values = event.getDefaultEventValues();
        }

        if ("ghw_level_achieved".equals(eventName)) {
            // level stays 0 unless the value is an Integer or a numeric String; for example "12"
            // gives 12, while "abc" or a Double 12.0 leaves 0.
            int level = 0;
            if (values != null && values.containsKey("level")) {
                Object o = values.get("level");
                if (o instanceof Integer) {
                    level = Integer.valueOf(String.valueOf(o));
                } else if (o instanceof String) {
                    try {
                        level = Integer.valueOf(String.valueOf(o));
                    } catch (Exception e) {
                    }
                }
            }
            // The event name is passed both as the event and as the description argument.
            CBAnalytics.trackLevelInfo(eventName, CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED, level, eventName);
            WACommonProxy.logEvent("CHARTBOOST", "trackLevelInfo",
                    System.currentTimeMillis(), "levelType：" + CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED +
                            "\nmainLevel：" + level + "\ndescription：" + eventName);
        } else {
            LogUtil.e(SdkTag.tag, "WACBTrack--Chartboost dose not support event name: " + eventName);
        }
    }

}
