/*
 * Implements the WAITrack tracking interface by passing heartbeat start, heartbeat stop and event
 * tracking straight to the FbTracker singleton, which is fetched again on each call.
 */
package com.wa.sdk.fb.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAFBTrack extends WAITrack {

    public WAFBTrack() {

    }

    @Override
    public void startHeartBeat(Activity activity) {
        FbTracker.getInstance().startHeartBeat(activity);
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        FbTracker.getInstance().stopHeartBeat(activity);
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        FbTracker.getInstance().trackEvent(context, event);
    }

}
