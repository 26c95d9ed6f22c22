package com.wa.sdk.track.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class WAEventTest {

    private final WAEvent event = new WAEvent.Builder()
            .setDefaultEventName("ghw_payment")
            .setDefaultValue(1.5f)
            .addDefaultEventValue("currencyType", "USD")
            .setChannelEventName("APPSFLYER", "af_purchase")
            .setChannelEventValues("APPSFLYER", Collections.<String, Object>singletonMap("af_currency", "EUR"))
            .setChannelValue("APPSFLYER", 2f)
            .disableChannel("WINGA")
            .build();

    @Test
    public void channelWithItsOwnNameValuesAndValue() {
        assertFalse(event.isDefaultEventName("APPSFLYER"));
        assertEquals("af_purchase", event.getChannelEventName("APPSFLYER"));
        assertEquals(Collections.singletonMap("af_currency", "EUR"), event.getChannelEventValues("APPSFLYER"));
        assertEquals(2f, event.getChannelValue("APPSFLYER"), 0f);
        assertTrue(event.isChannelEnabled("APPSFLYER"));
    }

    @Test
    public void channelWithoutItsOwnFallsBackToTheDefaults() {
        assertTrue(event.isDefaultEventName("CHARTBOOST"));
        assertEquals("ghw_payment", event.getChannelEventName("CHARTBOOST"));
        // No values of its own: the trackers take the default values.
        assertNull(event.getChannelEventValues("CHARTBOOST"));
        assertEquals(Collections.singletonMap("currencyType", "USD"), event.getDefaultEventValues());
        assertEquals(1.5f, event.getChannelValue("CHARTBOOST"), 0f);
        assertTrue(event.isChannelEnabled("CHARTBOOST"));
    }

    @Test
    public void disabledChannel() {
        assertFalse(event.isChannelEnabled("WINGA"));
    }
}
