/*
 * Fans each tracking call out to the track components configured for the TRA module.
 * trackComponents asks the factory for one component per configured entry, and each public method
 * calls the same method on every component returned. The list is rebuilt on every call rather than
 * kept here.
 */
package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands events and heartbeat calls to every registered track component ("TRA"). Each component
 * checks for itself whether the event's channel is enabled.
 */
public final class WATrackProxy {

    public static void trackEvent(Context context, WAEvent event) {
        for (WAITrack track : trackComponents()) {
            track.trackEvent(context, event);
        }
    }

    public static void startHeartBeat(Activity activity) {
        for (WAITrack track : trackComponents()) {
            track.startHeartBeat(activity);
        }
    }

    public static void stopHeartBeat(Activity activity) {
        for (WAITrack track : trackComponents()) {
            track.stopHeartBeat(activity);
        }
    }

    private static List<WAITrack> trackComponents() {
        List<WAITrack> tracks = new ArrayList<WAITrack>();
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule("TRA").values()) {
            WAITrack track = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            // A null from the factory is skipped, so that entry is left out without notice. With
            // no TRA entries at all, every call does nothing.
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }
}
