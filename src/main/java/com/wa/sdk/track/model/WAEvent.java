package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An event for every track channel ("WINGA", "APPSFLYER", "CHARTBOOST", ...). The callers set only
 * the default event name, values and value, so every channel takes those. A disabled channel does
 * not send the event.
 */
public class WAEvent {
    private String defaultEventName;
    private float defaultValue;
    private final Map<String, Object> defaultEventValues = new HashMap<String, Object>();
    private final Set<String> disabledChannels = new HashSet<String>();

    private WAEvent() {
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /** The default values, never null; a channel without values of its own takes these. */
    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    public boolean isChannelEnabled(String channel) {
        return !disabledChannels.contains(channel);
    }

    /** True when the channel takes the default event name: no caller gives a channel its own. */
    public boolean isDefaultEventName(String channel) {
        return true;
    }

    public String getChannelEventName(String channel) {
        return defaultEventName;
    }

    /**
     * Null: no channel has values of its own, so the trackers take getDefaultEventValues()
     * (AppsFlyer renames their keys on the way).
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        return null;
    }

    public float getChannelValue(String channel) {
        return defaultValue;
    }

    /** Sends the event to every track component. */
    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public static class Builder {
        private final WAEvent event = new WAEvent();

        public Builder setDefaultEventName(String name) {
            event.defaultEventName = name;
            return this;
        }

        public Builder setDefaultValue(float value) {
            event.defaultValue = value;
            return this;
        }

        public Builder setDefaultEventValues(Map<String, Object> values) {
            event.defaultEventValues.putAll(values);
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            event.defaultEventValues.put(key, value);
            return this;
        }

        public Builder disableChannel(String channel) {
            event.disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return event;
        }
    }
}
