package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An event for every track channel ("WINGA", "APPSFLYER", "CHARTBOOST", ...). A channel may have
 * its own event name, values and value; where it has none, the default ones apply. A disabled
 * channel does not send the event.
 */
public class WAEvent {
    private String defaultEventName;
    private float defaultValue;
    private final Map<String, Object> defaultEventValues = new HashMap<String, Object>();
    private final Map<String, String> channelEventNames = new HashMap<String, String>();
    private final Map<String, Map<String, Object>> channelEventValues = new HashMap<String, Map<String, Object>>();
    private final Map<String, Float> channelValues = new HashMap<String, Float>();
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

    /** True when the channel has no event name of its own, so the default name applies. */
    public boolean isDefaultEventName(String channel) {
        return !channelEventNames.containsKey(channel);
    }

    /** The channel's own event name, else the default one. */
    public String getChannelEventName(String channel) {
        return isDefaultEventName(channel) ? defaultEventName : channelEventNames.get(channel);
    }

    /**
     * The channel's own values, or null when it has none: the trackers then take
     * getDefaultEventValues() (AppsFlyer renames their keys on the way).
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        return channelEventValues.get(channel);
    }

    /** The channel's own value, else the default one. */
    public float getChannelValue(String channel) {
        Float value = channelValues.get(channel);
        return value == null ? defaultValue : value;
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

        public Builder setChannelEventName(String channel, String name) {
            event.channelEventNames.put(channel, name);
            return this;
        }

        public Builder setChannelEventValues(String channel, Map<String, Object> values) {
            event.channelEventValues.put(channel, new HashMap<String, Object>(values));
            return this;
        }

        public Builder setChannelValue(String channel, float value) {
            event.channelValues.put(channel, value);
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
