/*
 * Sends an SDK event to Facebook App Events after resolving its Facebook-specific name and values,
 * and mirrors it to the common event log; startHeartBeat and stopHeartBeat activate and deactivate
 * the app with the App Events logger.
 */
package com.wa.sdk.fb.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.track.model.WAEvent;

import java.util.Map;

/**
 * Lazy singleton that sends events to Facebook App Events and marks the app's sessions there.
 */
public class FbTracker {
    private static FbTracker instance;

    public static synchronized FbTracker getInstance() {
        if (instance == null) {
            instance = new FbTracker();
        }
        return instance;
    }

    public void startHeartBeat(Activity activity) {
        AppEventsLogger.activateApp(activity);
    }

    public void stopHeartBeat(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * The channel's own name and values win, else the defaults; values go as strings.
     */
    public void trackEvent(Context context, WAEvent event) {
        // An event switched off for FACEBOOK is dropped before any lookup.
        if (!event.isChannelEnabled("FACEBOOK")) {
            Log.d(SdkTag.tag, "FbTracker--Facebook tracking was disabled by event");
            return;
        }
        String name = event.getChannelEventName("FACEBOOK");
        if (StringUtil.isEmpty(name)) {
            name = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(name)) {
            Log.e(SdkTag.tag, "FbTracker--Facebook tracking error: eventName was null");
            return;
        }
        Map<String, Object> values = event.getChannelEventValues("FACEBOOK");
        // A null channel map falls back to the defaults, but an empty one is kept and sends no
        // parameters.
        if (values == null) {
            values = event.getDefaultEventValues();
        }
        Bundle params = new Bundle();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Example: a value 9.99 becomes "9.99" and a null value becomes "null".
                params.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The channel value goes as the event's valueToSum.
        AppEventsLogger.newLogger(context).logEvent(name, event.getChannelValue("FACEBOOK"), params);
        // The same name and parameters, as the Bundle's string form, go to the common log with the
        // current time.
        WACommonProxy.logEvent("FACEBOOK", name, System.currentTimeMillis(), params.toString());
    }
}
