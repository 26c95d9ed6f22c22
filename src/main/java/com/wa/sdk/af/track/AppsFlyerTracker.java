/*
 * Forwards SDK events to AppsFlyer through one shared instance. initialize reads the manifest flag
 * and app key, configures device identifiers and starts tracking. trackEvent sends events only
 * after that. trackEvent resolves an AppsFlyer event name, fills a value map through
 * fillEventValues and sets af_revenue before sending each event and writing it to the common event
 * log. The two maps are filled once in the constructor and only read after that.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.appsflyer.AppsFlyerTag;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AppsFlyerTracker
{

    // Lazily created on the first getInstance call.
    private static AppsFlyerTracker instance;
    // Maps default SDK event names to AppsFlyer event names; names not found in it are sent
    // unchanged.
    private Map eventNameMap;
    // Renames default event-value keys to AppsFlyer keys; several source keys share one target,
    // for example itemName, contentType and iapName all map to af_content_type.
    private Map valueKeyMap;
    private String appKey;
    // Set only once the manifest supplies a non-empty app key; trackEvent does nothing until then.
    private boolean initialized;
    // Starts true and is replaced by the manifest flag, which defaults to false when absent.
    private boolean trackingEnabled;

    public static AppsFlyerTracker getInstance()
    {
        if(instance == null)
            instance = new AppsFlyerTracker();
        return instance;
    }

    private AppsFlyerTracker()
    {
        eventNameMap = new HashMap();
        valueKeyMap = new HashMap();
        initialized = false;
        trackingEnabled = true;
        initEventNameMap();
        initValueKeyMap();
    }

    public synchronized void initialize(Activity activity)
    {
        // Configuration is read only until it succeeds. A missing bundle or an empty key returns
        // with initialized still false, so a later call tries again. The enable flag is stored
        // before the key check.
        if(!initialized)
        {
            Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
            if(bundle == null)
                return;
            trackingEnabled = bundle.getBoolean("com.wa.sdk.track.ENABLE_APPSFLYER", false);
            appKey = bundle.getString("com.wa.sdk.track.APPSFLYER_APP_KEY");
            if(StringUtil.isEmpty(appKey))
                return;
            initialized = true;
        }
        // After setup succeeds, every call that finds tracking enabled applies the settings again
        // and calls startTracking again.
        if(!trackingEnabled)
        {
            return;
        } else
        {
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setCustomerUserId(WACoreProxy.getClientId(activity));
            // Device ID and Android ID are passed explicitly only on API 19 and above, and only
            // when not empty.
            if(Build.VERSION.SDK_INT >= 19)
            {
                String deviceId = WAUtil.getDeviceId(activity);
                if(!StringUtil.isEmpty(deviceId))
                    AppsFlyerLib.getInstance().setImeiData(deviceId);
                String androidId = WAUtil.getAndroidId(activity);
                if(!StringUtil.isEmpty(androidId))
                    AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appKey);
            WACommonProxy.logEvent("APPSFLYER", "startTracking(Application, String)" + appKey, System.currentTimeMillis(), "");
            return;
        }
    }

    public synchronized void setDebugLog(boolean debugLog)
    {
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
    }

    public void trackEvent(Context context, WAEvent waEvent)
    {
        // Three guards in turn: not initialized, disabled by the manifest, or disabled for this
        // event by its own channel flag.
        if(!initialized)
        {
            Log.d(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer uninitialized or disabled");
            return;
        }
        if(!trackingEnabled)
        {
            Log.d(AppsFlyerTag.tag, "WAAFTrack--AppsFlyer tracking was disabled");
            return;
        }
        if(!waEvent.isChannelEnabled("APPSFLYER"))
        {
            Log.d(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer tracking was disabled by event");
            return;
        }
        // The channel-specific name wins; the default name is used only when that is empty, and an
        // empty result is logged and not sent.
        String newEventName = waEvent.getChannelEventName("APPSFLYER");
        if(StringUtil.isEmpty(newEventName))
            newEventName = waEvent.getDefaultEventName();
        if(StringUtil.isEmpty(newEventName))
        {
            Log.e(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer tracking error: eventName was null");
        } else
        {
            Map eventValues = new HashMap();
            // Only default-named events go through the name map, for example "ghw_payment" becomes
            // "af_purchase".
            if(waEvent.isDefaultEventName("APPSFLYER"))
            {
                if(eventNameMap.containsKey(newEventName))
                {
                    newEventName = (String)eventNameMap.get(newEventName);
                    fillEventValues(waEvent, eventValues);
                    // For a purchase whose values hold af_price but no af_revenue, price is
                    // copied, so {price: 9.99} gives af_revenue 9.99. In all other cases
                    // af_revenue is overwritten with the channel value, even one already filled
                    // from currencyAmount.
                    if("af_purchase".equals(newEventName) && !eventValues.containsKey("af_revenue") && eventValues.containsKey("af_price"))
                        eventValues.put("af_revenue", eventValues.get("af_price"));
                    else
                        eventValues.put("af_revenue", waEvent.getChannelValue("APPSFLYER"));
                } else
                {
                    fillEventValues(waEvent, eventValues);
                    eventValues.put("af_revenue", waEvent.getChannelValue("APPSFLYER"));
                }
            } else
            {
                fillEventValues(waEvent, eventValues);
                eventValues.put("af_revenue", waEvent.getChannelValue("APPSFLYER"));
            }
            AppsFlyerLib.getInstance().trackEvent(context, newEventName, eventValues);
            WACommonProxy.logEvent("APPSFLYER", newEventName, System.currentTimeMillis(), eventValues.toString());
        }
    }

    // Uses the channel's own values if present, else the default values with keys renamed to AppsFlyer keys
    private void fillEventValues(WAEvent waEvent, Map map)
    {
        // A null channel map means fall back to the defaults; a non-null map is copied as-is, with
        // no renaming.
        Map channelEventValues = waEvent.getChannelEventValues("APPSFLYER");
        if(channelEventValues == null)
        {
            Map defaultEventValues = waEvent.getDefaultEventValues();
            if(defaultEventValues != null)
            {
                // Keys are renamed or kept. When two source keys map to the same target, the one
                // iterated last wins, and HashMap order decides which that is.
                for(String key : (Set<String>)defaultEventValues.keySet())
                {
                    if(valueKeyMap.containsKey(key))
                    {
                        map.put(valueKeyMap.get(key), defaultEventValues.get(key));
                        continue;
                    }
                    map.put(key, defaultEventValues.get(key));
                }
            }
        } else
        {
            map.putAll(channelEventValues);
        }
    }

    // Only these four default names are renamed.
    private void initEventNameMap()
    {
        eventNameMap.put("ghw_login", "af_login");
        eventNameMap.put("ghw_initiated_payment", "af_initiated_checkout");
        eventNameMap.put("ghw_payment", "af_purchase");
        eventNameMap.put("ghw_level_achieved", "af_level_achieved");
    }

    private void initValueKeyMap()
    {
        valueKeyMap.put("success", "af_success");
        valueKeyMap.put("level", "af_level");
        valueKeyMap.put("currencyType", "af_currency");
        valueKeyMap.put("itemName", "af_content_type");
        valueKeyMap.put("itemAmount", "af_quantity");
        valueKeyMap.put("score", "af_score");
        valueKeyMap.put("price", "af_price");
        valueKeyMap.put("currencyAmount", "af_revenue");
        valueKeyMap.put("contentType", "af_content_type");
        valueKeyMap.put("contentId", "af_content_id");
        valueKeyMap.put("quantity", "af_quantity");
        valueKeyMap.put("searchString", "af_search_string");
        valueKeyMap.put("description", "af_description");
        valueKeyMap.put("currencyType", "af_currency");
        valueKeyMap.put("iapName", "af_content_type");
        valueKeyMap.put("iapId", "af_content_id");
        valueKeyMap.put("iapAmount", "af_quantity");
        valueKeyMap.put("transactionId", "af_receipt_id");
    }
}
