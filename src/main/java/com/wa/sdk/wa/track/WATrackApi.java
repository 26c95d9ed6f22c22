/*
 * Builds tracking events from app calls, adds device, session and user values to them, and posts
 * them to a tracking server through a shared Sender. initialize must run first: it reads the base
 * URL from manifest meta-data, fills the common parameters, loads an optional XML name mapping,
 * opens a disk cache and registers lifecycle callbacks, and trackEvent returns early until that is
 * done. New events are posted on WAExecutor, and any that fail or are made while offline go to the
 * disk cache. Cached events are resent one at a time, each result triggering the next send.
 * Session start and end events come from counting started activities and are sent through a
 * main-thread Handler with delayed retries.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.common.DiskLruCache;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton reached through getInstance; all tracking state below is per-instance and is set up by
 * initialize.
 */
public final class WATrackApi {

    /**
     * Name of the optional res/xml resource read by initCustomEventTypeMap; TAG_MAPPING_ITEM is
     * the element whose first attribute gives the client event name.
     */
    private static final String RES_EVENT_MAPPING = "wa_event_mapping";
    private static final String TAG_MAPPING_ITEM = "item";
    private static final int TIME_OUT = 8000;
    /**
     * Session sends run with times 0 to 3, so at most four attempts; the call made with times 4
     * still waits four minutes but then does nothing.
     */
    private static final int SESSION_SEND_TIME_LIMIT = 4;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static WATrackApi mInstance = null;

    /**
     * Stays null if initialize never ran or openCache returned null. Uses are guarded by null
     * checks, and refreshCache touches it only for cached events, which can exist only when it is
     * non-null.
     */
    private DiskLruCache mDiskCache;
    private WASharedPrefHelper mSharedPrefHelper;

    /**
     * Activities between onActivityStarted and onActivityStopped; an empty set means the app is in
     * the background. Guarded by synchronizing on the set itself.
     */
    private final Set<Activity> mActivatedActivity = new HashSet<>();
    /**
     * Values merged into every event ahead of the event's own values. Most are fixed at
     * initialize; "network" is updated by mNetworkObserver and "level" is re-read before each
     * event is built.
     */
    private final Map<String, Object> mCommonParameter = new HashMap<>();
    /**
     * Client event name to server event code, read from the XML mapping; an entry here takes
     * precedence over the "ghw_self_" prefix rule in trackEvent.
     */
    private final Map<String, String> mCustomEventTypeMap = new HashMap<>();
    /**
     * Main-looper handler used only to delay session sends; the network call itself is then queued
     * on WAExecutor.
     */
    private final android.os.Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only after every setup step in the first initialize succeeds, so a failed first call
     * leaves the next call on the full setup path.
     */
    private boolean mInitialized = false;
    private long mStartTime = 0L;

    /**
     * Filled once by syncEventName in the constructor; names found here reach the server
     * unprefixed.
     */
    private final Set<String> mInAppEventNames = new HashSet<>();
    /**
     * True while a chain of cached resends is running. Set in resendFirstCache, cleared when the
     * cache is empty or the network is down; initialize checks it so it does not start a second
     * chain.
     */
    private volatile boolean mSendingCache = false;

    private WANetworkObserver mNetworkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isConnected, NetworkInfo currentNetwork, NetworkInfo previousNetwork) {
            // Reload value when the network changed
            if (isConnected) {
                // Runs only on connect, so while disconnected the last known network type stays in
                // the parameters.
                NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
                mCommonParameter.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());
            }
        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            boolean startSession;
            synchronized (mActivatedActivity) {
                // Checked before this activity is added: the first started activity of an empty
                // set opens a session.
                startSession = mActivatedActivity.size() < 1;
                if (startSession) {
                    LogUtil.e("onActivityStarted", "Program goto front");
                    // Start new session. Update session id
                    WASdkProperties.getInstance().updateSessionId();
                    // The session id is renewed before the start event is built so the event
                    // carries the new id. mStartTime is kept for the matching end event.
                    mStartTime = System.currentTimeMillis();
                    // A start event uses the same time for startTime and nowTime.
                    trackSessionEvent(mStartTime, mStartTime, 0);  //sessionType 0 开启会话
                }
                if (!mActivatedActivity.contains(activity)) {
                    mActivatedActivity.add(activity);
                }
                LogUtil.e("onActivityStarted", String.format(Locale.getDefault(),
                        "Activated Activity num %1$d, %2$s",
                        mActivatedActivity.size(),
                        mActivatedActivity.isEmpty() ? "Program running in background" : "Program running in front"));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean stopSession;
            synchronized (mActivatedActivity) {
                if (mActivatedActivity.contains(activity)) {
                    mActivatedActivity.remove(activity);
                }
                // Checked after removal: an empty set means the last visible activity stopped.
                // This holds even when the stopped activity was never in the set.
                stopSession = mActivatedActivity.size() < 1;
                if (stopSession) {
                    LogUtil.e("onActivityStopped", "Program goto background");
                    // The end event pairs the saved start time with now; for example, start 1000
                    // and stop 61000 give 60000 ms of session.
                    trackSessionEvent(mStartTime,System.currentTimeMillis(),1);  //sessionType 1 结束会话
                }
                LogUtil.e("onActivityStopped", String.format(Locale.getDefault(),
                        "Activated Activity num %1$d, %2$s",
                        mActivatedActivity.size(),
                        mActivatedActivity.isEmpty() ? "Program running in background" : "Program running in front"));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    };

    /**
     * Shared by every Event built here; its URL is set in initialize to the manifest base URL
     * followed by "/v3.do".
     */
    private Sender mSender = new HttpSender(TIME_OUT);

    private WATrackApi() {
        super();
        // In-app names are collected before any event can be tracked, so name prefixing in
        // trackEvent always sees them.
        syncEventName();
    }

    public static WATrackApi getInstance() {
        synchronized (WATrackApi.class) {
            if (mInstance == null) {
                mInstance = new WATrackApi();
            }
            return mInstance;
        }
    }

    /**
     * Set all basic information and perform initialization.
     */
    public synchronized void initialize(Context context) {
        // Runs on every call, repeat calls included, so the event sequence setup and the app
        // session id refresh happen each time.
        WAEventSequence.getInstance().initialized(context);
        WASdkProperties.getInstance().updateAppSessionId();
        // Repeat call: only send a startup event and, if no resend chain is running, reload the
        // cache and start one.
        if (mInitialized) {
            // Send event
            trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
            if (mDiskCache != null) {
                if (!mSendingCache) {
                    mDiskCache.loadAllCache();
                    resendFirstCache();
                }
            }
        } else {
            // The application context is used throughout; the cast to Application below relies on
            // getApplicationContext returning the Application.
            Context appContext = context.getApplicationContext();
            mSharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_track_config");
            /* Register network observer to keep the "network" common parameter up to date */
            WANetworkManager.getInstance().registerNetworkObserver(mNetworkObserver);
            /* Initialize the track server url */
            String trackUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
            // A missing URL throws before mInitialized is set, so trackEvent keeps dropping events
            // until a later initialize succeeds.
            if (StringUtil.isEmpty(trackUrl)) {
                throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
            }
            mSender.setRequestURL(trackUrl + "/v3.do");
            /* Init common parameters, include device info, operator, network, os, resolution and level */
            initCommonParameters(appContext);
            /* Customize event type mapping file. */
            initCustomEventTypeMap(appContext);
            /* Initialize disk cache directory and parameters. */
            initDiskCache(appContext);
            /* If has cached data, then upload to server immediately */
            resendFirstCache();
            /* Register activity lifecycle callback to observe session state */
            ((Application)appContext).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
            // Set before the startup event is tracked, because trackEvent returns early while it
            // is false.
            mInitialized = true;
            // Send event
            trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
        }
    }

    /**
     * Empty body; heartbeat start and stop are no-ops in this class.
     */
    synchronized void startHeartBeat() {
        // do nothing
    }

    synchronized void stopHeartBeat() {
        // do nothing
    }

    /**
     * Steps: check init and channel, pick the name and values, apply special-case rules, map the
     * name, build the Event, then post it or cache it when offline.
     */
    synchronized void trackEvent(Context context, WAEvent event) {
        if (!mInitialized) {
            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }

        // An event can switch off this "WINGA" channel, in which case nothing is sent or cached.
        if (!event.isChannelEnabled("WINGA")) {
            Log.d(WASdkConstants.TAG, "WASdkTrack--WA track was disabled by event");
            return;
        }

        String eventName = event.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(eventName)) {
            Log.e(WASdkConstants.TAG, "WASdkTrack--Error: eventName was null");
            return;
        }
        // Customized event properties
        Map<String, Object> params = event.getChannelEventValues("WINGA");
        // Falls back to the default values when the event has none for this channel; this map is
        // later changed in place, for example by adding "osign".
        if (params == null) {
            params = event.getDefaultEventValues();
        }

        if ("ghw_user_create".equals(eventName) || "ghw_user_info_update".equals(eventName)) {
            // The signature is the MD5 hex of app id, app key, user id, server id and device id
            // joined with no separators.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getUserId()).append(WASdkProperties.getInstance().getServerId())
                    .append(WASdkProperties.getInstance().getDeviceId());
            try {
                String osign = WAUtil.getMD5Hex(stringBuilder.toString());
                params.put("osign", osign);
            } catch (NoSuchAlgorithmException e) {
                // Without MD5 support the whole event is dropped, not sent unsigned.
                return;
            }
        }

        // An import event carrying "serverId" updates the SDK's server id first, so this event and
        // later ones are built with it.
        if ("ghw_user_import".equals(eventName)) {
            if (params.containsKey("serverId")){
                String severId = String.valueOf(params.get("serverId"));
                if (!StringUtil.isEmpty(severId)) {
                    WASdkProperties.getInstance().setServerId(severId);
                }
            }
        }

        // Examples: a mapped "login" becomes its XML value; an unknown "my_event" becomes
        // "ghw_self_my_event"; "ghw_self_x" and in-app names are left unchanged.
        String event_code = eventName;
        if (mCustomEventTypeMap.containsKey(eventName)) {
            event_code = mCustomEventTypeMap.get(eventName);
        } else if (!mInAppEventNames.contains(eventName)
                && !eventName.startsWith("ghw_self_")) {
            // If event define by user
            event_code = "ghw_self_" + eventName;
        }

        Event pclEvent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), mSender, event_code, event.getChannelValue("WINGA"));
        pclEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        pclEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        pclEvent.setUserId(WASdkProperties.getInstance().getUserId());
        pclEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        pclEvent.setServerId(WASdkProperties.getInstance().getServerId());
        // Ordinary events take their order from getEventSequence, while session events use
        // getHeartBeatSequence.
        pclEvent.setEventOrder(WAEventSequence.getInstance().getEventSequence());
        // Level can change after initialize, so it is re-read into the shared map before each
        // event.
        mCommonParameter.put("level",WASdkProperties.getInstance().getLevel());
        // Common parameters are added before the event's own values.
        pclEvent.addUserDefine(mCommonParameter);
        pclEvent.addUserDefine(params);

        // When offline the event is cached straight away without a send attempt.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            postEvent(pclEvent, false);
        } else {
            LogUtil.e(WASdkConstants.TAG, "WASdkTrack--No network connection: " + eventName);
            saveEventDataToCache(pclEvent);
        }

    }

    /************************************************************************************************
     * Private methods
     ***********************************************************************************************/

    /**
     * Collects the in-app event names. It checks all the static fields in the {@link WAEventType}
     * and {@link InternalEventName} classes by reflection, then adds the names to {@link #mInAppEventNames}
     */
    private void syncEventName() {
        // Filled under the set's lock; the same steps are applied to WAEventType and then to
        // InternalEventName.
        synchronized (mInAppEventNames) {
            Map<String, Field> publicFields = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> stringFieldEntry : publicFields.entrySet()) {
                try {
                    Field field = stringFieldEntry.getValue();
                    field.setAccessible(true);
                    // Only static fields count; each value is turned into a string, and empty
                    // values or the bare "ghw_self_" prefix are left out.
                    if (Modifier.isStatic(field.getModifiers())) {
                        String eventName = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(eventName) && !StringUtil.isEmpty(eventName)) {
                            mInAppEventNames.add(eventName);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // The internal names are added the same way, so internal events also skip the
            // "ghw_self_" prefix.
            Map<String, Field> innerFields = BeanRefUtil.getFields(InternalEventName.class);
            for (Map.Entry<String, Field> stringFieldEntry : innerFields.entrySet()) {
                try {
                    Field field = stringFieldEntry.getValue();
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        String eventName = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(eventName) && !StringUtil.isEmpty(eventName)) {
                            mInAppEventNames.add(eventName);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Initialize the common parameters that every event should contains.
     */
    private void initCommonParameters(Context context) {
        // Computed once at setup; later only "network" and "level" are refreshed.
        mCommonParameter.put("tz", WAUtil.getTimeZone());
        mCommonParameter.put("device", android.os.Build.DEVICE);
        mCommonParameter.put("product", android.os.Build.PRODUCT);
        mCommonParameter.put("model", android.os.Build.MODEL);
        mCommonParameter.put("deviceBrand", android.os.Build.BRAND);
        mCommonParameter.put("deviceType", android.os.Build.BRAND + " " + android.os.Build.MODEL);
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // "_unknown" when the telephony service is unavailable.
        mCommonParameter.put("op", tm == null ? "_unknown" : tm.getNetworkOperatorName());
        NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
        mCommonParameter.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());
        mCommonParameter.put("os", "Android " + Build.VERSION.RELEASE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels, for example "1080*1920".
        mCommonParameter.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
        mCommonParameter.put("level",WASdkProperties.getInstance().getLevel());
    }

    /**
     * Maps client side event names to the custom event names defined in res/xml/wa_event_mapping.xml
     */
    private void initCustomEventTypeMap(Context context) {
        int resID = context.getResources().getIdentifier(RES_EVENT_MAPPING, "xml", context.getPackageName());
        // getIdentifier returns 0 when the resource does not exist, so the mapping is optional and
        // stays empty.
        if (resID == 0) {
            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--No custom event type mapping file named \"" + RES_EVENT_MAPPING + ".xml\" found in res/xml folder");
        } else {
            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getXml(resID);
                int eventType = parser.getEventType();
                String name = "";
                String value = "";
                // An item start tag records its first attribute as the name, text records the
                // value, and any end tag saves the pair if both are non-empty and then resets
                // them. For example, an item with attribute "login" and text "ev_login" maps login
                // to ev_login.
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlResourceParser.START_TAG:
                            if (TAG_MAPPING_ITEM.equals(parser.getName())) {
                                // The attribute is read by position, whatever its name is.
                                name = parser.getAttributeValue(0);
                            }
                            break;
                        case XmlResourceParser.TEXT:
                            value = parser.getText();
                            break;
                        case XmlResourceParser.END_TAG:
                            if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
                                mCustomEventTypeMap.put(name, value);
                            }
                            name = "";
                            value = "";
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
                LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }

        }
    }

    /**
     * Initialize the event disk cache in the "/track/event" subdirectory of the external cache directory.
     */
    private void initDiskCache(Context context) {
        String path = "/track/event";
        // The cache lives in the "track/event" subdirectory of FileUtil's external cache
        // directory.
        File dir = new File(FileUtil.getExternalCacheDir(context),path);
        mDiskCache = DiskLruCache.openCache(dir);
        if (mDiskCache != null) {
            // Only support cache less than 20 events.
            mDiskCache.setMaxCacheItemSize(20);
        }
    }

    /**
     * Nothing is stored when the cache is unavailable, the event is null or it is a heartbeat.
     */
    private void saveEventDataToCache(Event event) {
        // We don't need cache heart beat event.
        if (mDiskCache != null && event != null) {
            String eventName = event.getEvent();
            if (!"ghw_heartbeat".equals(eventName)) {
                mDiskCache.put(event);
            }
        }
    }

    /**
     * Upload the first cached data in disk cache directory
     *
     * @see DiskLruCache
     */
    private void resendFirstCache() {
        // One link of the resend chain: take the first cached event and post it as cached. Its
        // result reaches refreshCache, which removes it and calls this method again. The chain
        // ends when the cache is empty or the network is down, and in the offline case the item
        // stays cached.
        if (mDiskCache != null) {
            mSendingCache = true;
            Object object = mDiskCache.getFirstCache();
            if (object == null) {
                mSendingCache = false;
            } else {
                Event event = (Event) object;
                if (WANetworkManager.getInstance().isNetworkConnected()) {
                    postEvent(event, true);
                } else {
                    LogUtil.e(WASdkConstants.TAG, "WASdkTrack--No network connection: " + event.getEvent());
                    mSendingCache = false;
                }
            }
        }
    }

    /**
     * Posts an event on the executor, then refreshes the cache with the result: a failed new event is
     * saved to cache, a cached event is removed and the next cached one is sent.
     *
     * @param event The {@link Event} to be sent.
     * @param cachedEvent indicate the event is from the cache or not
     */
    private synchronized void postEvent(final Event event, final boolean cachedEvent) {
        // The send runs on WAExecutor; the synchronized modifier only covers queuing the task.
        WAExecutor.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                WAResult result;
                try {
                    // Only these two exceptions become results, 404 and 408. refreshCache treats
                    // any code other than 200 as a failure.
                    result = event.post();
                } catch (ConnectionException e) {
                    result = new WAResult(HttpURLConnection.HTTP_NOT_FOUND, "Network error!");
                } catch (TimeoutException e) {
                    result = new WAResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Http request timeout!");
                }
                LogUtil.i(WASdkConstants.TAG, "WASdkTrack--eventName:" + event.getEvent() + " -- response code: " + result.getCode());
                WALogcat.logGHWEvent(event, startTime, System.currentTimeMillis(), result);
                // Runs on the executor thread after logging, so caching or the next cached send
                // follows each result.
                refreshCache(event, result, cachedEvent);
            }
        });
    }

    /**
     * Posts a session event after a delay of {@code times} minutes, retrying until
     * {@link #SESSION_SEND_TIME_LIMIT} attempts have been made.
     */
    private synchronized void postSessionEventAndDelay(final Event event, final int times){
        // Delay is times minutes: 0, 60000, 120000 and 180000 ms for attempts 0 to 3.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(times<SESSION_SEND_TIME_LIMIT){
                    // When offline no send is made, but a later attempt with a longer delay is
                    // still scheduled.
                    if (WANetworkManager.getInstance().isNetworkConnected()){
                        WAExecutor.getInstance().addExecTask(new Runnable() {
                            @Override
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                WAResult result;
                                try {
                                    result = event.post();
                                } catch (ConnectionException e) {
                                    result = new WAResult(HttpURLConnection.HTTP_NOT_FOUND, "Network error!");
                                } catch (TimeoutException e) {
                                    result = new WAResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Http request timeout!");
                                }catch (Exception e){
                                    // Any other exception becomes code 417, so it is retried like
                                    // the other failures.
                                    result = new WAResult(417, "Http request exeption!");
                                }
                                // Any failure, including the exceptions above, schedules one retry
                                if (HttpURLConnection.HTTP_OK != result.getCode()){
                                    postSessionEventAndDelay(event,times+1);
                                }
                                LogUtil.i(WASdkConstants.TAG, "WASdkTrack--eventName:" + event.getEvent() + " -- response code: " + result.getCode());
                                WALogcat.logGHWEvent(event, startTime, System.currentTimeMillis(), result);

                            }
                        });
                    }else{
                        postSessionEventAndDelay(event,times+1);
                    }
                }

            }
        },times*1000*60);
    }

    /**
     * Remove cached file and post event again
     *
     * @param event
     * @param result
     * @param cachedEvent If this param is true, we will remove the first cache and post next event, Otherwise
     *                    save the event to cache, if the post process failed
     */
    private void refreshCache(Event event, WAResult result, boolean cachedEvent) {
        // For a cached event the first entry is removed with a success flag, then the next cached
        // event is sent.
        if (cachedEvent) {
            // Currently the cached data are sent by order,so we can delete the first file.
            mDiskCache.removeFirst(HttpURLConnection.HTTP_OK == result.getCode());
            resendFirstCache();
        } else if (HttpURLConnection.HTTP_OK != result.getCode()) {
            saveEventDataToCache(event);
        }
    }

    private void trackSessionEvent(long startTime, long nowTime,int sessionType ){
        // Session events are named "ghw_session" with value 0, and unlike trackEvent they skip the
        // channel check, name mapping and disk cache.
        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), mSender, "ghw_session", 0.0F);
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        // Unlike trackEvent, the session event also carries the app session id.
        event.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        event.setEventOrder(WAEventSequence.getInstance().getHeartBeatSequence());
        mCommonParameter.put("level",WASdkProperties.getInstance().getLevel());
        event.addUserDefine(mCommonParameter);
        Map<String, Object> params = new HashMap<>();
        params.put("startTime",startTime);
        params.put("nowTime",nowTime);
        // Both times are epoch milliseconds from System.currentTimeMillis; 0 marks a start and 1
        // an end.
        params.put("sessionType",sessionType);  //0 开启会话  1 结束会话
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.addUserDefine(params);
        // Attempt 0 has no delay and runs on the next main-looper message.
        postSessionEventAndDelay(event,0);
    }

    /**
     * True while at least one activity is started and not yet stopped.
     */
    private boolean isApplicationActive() {
        synchronized (mActivatedActivity) {
            return !mActivatedActivity.isEmpty();
        }
    }

}
