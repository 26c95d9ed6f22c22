/*
 * Adapts WAITrack to the WATrackApi singleton. Each override forwards to it, and the heartbeat
 * calls drop the Activity argument instead of passing it on.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WASdkTrack extends WAITrack {

    @Override
    public void startHeartBeat(Activity activity) {
        WATrackApi.getInstance().startHeartBeat();
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        WATrackApi.getInstance().stopHeartBeat();
    }

    @Override
    public void trackEvent(Context context, WAEvent waEvent) {
        WATrackApi.getInstance().trackEvent(context, waEvent);
    }
}
