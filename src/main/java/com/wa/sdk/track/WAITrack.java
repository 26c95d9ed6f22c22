package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Track component ("TRA") of one platform: sends events and keeps a heartbeat.
 */
public abstract class WAITrack {

    public abstract void startHeartBeat(Activity activity);

    public abstract void stopHeartBeat(Activity activity);

    public abstract void trackEvent(Context context, WAEvent event);

    public void setUserId(String userId) {
    }
}
