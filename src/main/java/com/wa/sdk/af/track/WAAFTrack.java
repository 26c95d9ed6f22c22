/*
 * Track module backed by AppsFlyer: event tracking is handed to the shared tracker, while the
 * heartbeat methods and setUserId do nothing.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAAFTrack extends WAITrack
{

    @Override
    public void startHeartBeat(Activity activity)
    {
    }

    @Override
    public void stopHeartBeat(Activity activity)
    {
    }

    @Override
    public void trackEvent(Context context, WAEvent waEvent)
    {
        AppsFlyerTracker.getInstance().trackEvent(context, waEvent);
    }

    @Override
    public void setUserId(String s)
    {
    }
}
