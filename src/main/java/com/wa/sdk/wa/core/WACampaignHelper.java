/*
 * Reports install campaign data to the SDK server for three deep link types (an organic
 * first-launch event, a Google referrer reference and a Facebook deferred app link) and also sends
 * a separate one-shot app-wall install event. reportInstallCampaign stores the application
 * context, loads payloads left by earlier failed uploads, then runs one send routine per type.
 * Each routine takes a per-type in-memory lock, then either skips, replays cached parameters or
 * collects fresh ones, and hands off to uploadCampaignData on the WAExecutor. That upload signs
 * the parameters with an MD5 digest and posts them. On success it persists a per-type sent flag
 * and clears the cache; after repeated failure it caches the parameters and queues a handler
 * message that replays them ten minutes later. The lock is released when a send finishes, is
 * skipped or is deferred, so a later call can try again.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class used to report install campaign data.
 *
 */
public class WACampaignHelper implements Handler.Callback {
    /**
     * Process-wide single instance, created lazily under the class monitor in getInstance.
     */
    private static WACampaignHelper mInstance = null;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the instance, so the
     * first getInstance call must come from a thread with a Looper; delayed resend messages reach
     * handleMessage on that thread.
     */
    private final Handler mHandler = new Handler(this);

    /**
     * Application context saved by reportInstallCampaign; handleMessage and
     * reportGoogleInstallCampaign start no upload while it is still null.
     */
    private Context mAppContext;

    /**
     * In-memory copy of failed payloads, keyed by CACHE_KEY_PREFIX plus the type value (for
     * GOOGLE, "deeplink_type_2") and mirrored as JSON strings in the SP_CAMPAIGN_CACHE
     * preferences; synchronized because executor tasks and the handler thread both touch it.
     */
    private final Map<String, Map<String,Object>> mCampaignCacheData = Collections.synchronizedMap(new HashMap<String,Map<String,Object>>());

    /**
     * Per-type busy flags, set before a send starts so a second trigger for the same type returns
     * early instead of uploading twice; volatile because executor tasks and callbacks clear them.
     */
    private volatile boolean mOrganicSendLocked = false;
    private volatile boolean mGoogleSendLocked = false;
    private volatile boolean mFacebookSendLocked = false;
    /**
     * Guards reportGoogleInstallCampaign against re-entry; it is reset only on the path where no
     * reference was stored yet.
     */
    private boolean mGoogleBroadcastLock = false;

    /**
     * All campaign state (flags, sequence counter, Google reference and cached payloads) lives in
     * this one preferences file, which loadAllCache scans by key prefix.
     */
    private static final String SP_CAMPAIGN_CACHE = "sp_campaign_cache";
    private static final String SP_KEY_FIST_LAUNCH_FLAG = "is_first_launch";
    /**
     * Sent flags keyed by type value, e.g. "send_flag_2" for GOOGLE; once set, the Google and
     * Facebook flags end their routines, while the organic routine goes by SP_KEY_FIST_LAUNCH_FLAG
     * instead.
     */
    private static final String SP_KEY_ORGANIC_SEND_FLAG = "send_flag_" + DeepLinkType.ORGANIC.value;
    private static final String SP_KEY_FACEBOOK_SEND_FLAG = "send_flag_" + DeepLinkType.FACEBOOK.value;
    private static final String SP_KEY_GOOGLE_SEND_FLAG = "send_flag_" + DeepLinkType.GOOGLE.value;
    private static final String SP_KEY_SEND_SEQ = "send_seq";
    /**
     * Google reference kept by reportGoogleInstallCampaign until a successful Google upload
     * removes it.
     */
    private static final String SP_KEY_GOOGLE_CAMPAIGN_REFERENCE = "google_campaign_reference";

    private static final String CACHE_KEY_PREFIX = "deeplink_type_";

    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes between a deferred failure and its replay.
     */
    private static final long CAMPAIGN_DATA_RESEND_DELAY = 10 * 60 * 1000L;

    /**
     * Message what for a delayed replay; msg.obj carries the DeepLinkType to replay.
     */
    private static final int MSG_RESEND_CAMPAIGN_DATA = 0;

    private WACampaignHelper() {
    }

    /**
     * Synchronizing on the class object means concurrent first calls still produce a single
     * instance.
     */
    public static WACampaignHelper getInstance() {
        synchronized (WACampaignHelper.class) {
            if (null == mInstance) {
                mInstance = new WACampaignHelper();
            }

            return mInstance;
        }
    }

    /**
     * Campaign sources; value is the number sent as deeplinkType and the suffix of preference and
     * cache keys, so changing a value leaves previously stored keys unread.
     */
    private enum DeepLinkType {
        ORGANIC(0),
        FACEBOOK(1),
        GOOGLE(2);

        private int value = 0;

        DeepLinkType(int value) {
            this.value = value;
        }

        /**
         * Instance method mapping 0, 1 and 2 back to a constant; any other number gives null.
         */
        public DeepLinkType valueOf(int value) {
            switch (value) {
                case 0:
                    return ORGANIC;
                case 1:
                    return FACEBOOK;
                case 2:
                    return GOOGLE;
                default:
                    return null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replays a deferred upload: locks the type and resends the cached map with retryTimes -1,
        // so a failed replay skips immediate retries and is cached and rescheduled again,
        // repeating every ten minutes until it succeeds; returning true marks the message handled.
        switch (msg.what) {
            case MSG_RESEND_CAMPAIGN_DATA: {
                // Messages without a type, or arriving before reportInstallCampaign stored the
                // context, are dropped.
                if (null != msg.obj && (msg.obj instanceof DeepLinkType) && null != mAppContext) {
                    DeepLinkType deepLinkType = (DeepLinkType) msg.obj;
                    String key = CACHE_KEY_PREFIX + deepLinkType.value;
                    lock(deepLinkType);
                    uploadCampaignData(mAppContext, deepLinkType, -1, mCampaignCacheData.get(key));
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Install tracking for App-Wall app.
     *
     * @param context
     * @param installAppId
     * @param extInfo
     */
    public void appWallTracking(final Context context, final String installAppId, final String extInfo) {
        // Runs on the executor to keep the network call off the caller's thread; unlike campaign
        // uploads this request is sent once, with failures only logged and no retry or cache.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String clientId = WACoreProxy.getClientId(context);

                StringBuilder signStringBuilder = new StringBuilder();
                // Signature input is the field values concatenated in this fixed order, including
                // the app key, which is not itself sent; an empty installAppId or null extInfo
                // contributes nothing, and reordering changes osign.
                signStringBuilder.append(WASdkProperties.getInstance().getSdkId()).append(WASdkVersion.SDK_VER)
                        .append(WASdkProperties.getInstance().getOS()).append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey()).append(clientId)
                        .append(StringUtil.isEmpty(installAppId) ? "" : installAppId)
                        .append(null == extInfo ? "" : extInfo);

                String osign = null;
                try {
                    // If MD5 is unavailable osign stays null and the request is still posted.
                    osign = WAUtil.getMD5Hex(signStringBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--App wall install track/Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--App wall install track/sign:" + osign);

                SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
                requestParams.put("sdkId", WASdkProperties.getInstance().getSdkId());
                requestParams.put("sdkVer", WASdkVersion.SDK_VER);
                requestParams.put("os", WASdkProperties.getInstance().getOS());
                requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParams.put("clientId", clientId);
                requestParams.put("installAppId", StringUtil.isEmpty(installAppId) ? "" : installAppId);
                requestParams.put("extInfo", null == extInfo ? "" : extInfo);
                requestParams.put("osign", osign);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/event/install/app_wall_tracking.do", requestParams);
                    String responseData = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--App wall install track/response data:" + responseData);

                    // Success needs both HTTP 200 and a body code of 200; an HTTP 200 with another
                    // code is not logged, and a non-JSON body throws JSONException, handled below.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        if (200 == code) {
                            LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--App wall install track/success: " + message);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--App wall install track/error code: " + code + " message:" + message);
                    }

                } catch (IOException | JSONException e) {
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--App wall install track/exception: " + LogUtil.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Report all unreported install campaigns.
     *
     * @param context
     */
    void reportInstallCampaign(Context context) {
        // Must run before reportGoogleInstallCampaign can start a send or delayed replays can run,
        // since both need mAppContext; the cache is loaded first so each routine sees payloads
        // from earlier failures, then the three routines start independently and may upload
        // concurrently.
        mAppContext = context.getApplicationContext();

        loadAllCache(context);
        sendOnFistLaunch(context);
        sendGoogleCampaignData(context);
        sendFacebookCampaignData(context);
    }

    /**
     * Upload install campaign data with google reference.
     *
     * @param context
     * @param reference
     */
    void reportGoogleInstallCampaign(Context context, String reference) {
        // Ignores empty references and calls that arrive while a previous one is still being
        // handled.
        if (StringUtil.isEmpty(reference) || mGoogleBroadcastLock) {
            return;
        }

        mGoogleBroadcastLock = true;

        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
        // Save campaign reference.
        if (StringUtil.isEmpty(sharedPrefHelper.getString(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE, ""))) {
            // Only the first reference is stored; while one is kept (until a successful Google
            // upload removes it) later references are not saved and no send starts here.
            sharedPrefHelper.saveString(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE, reference);

            // Sends at once only when reportInstallCampaign has run and no Google send is in
            // progress; otherwise the stored reference is picked up by the next
            // sendGoogleCampaignData call.
            if (null != mAppContext && !isLocked(DeepLinkType.GOOGLE)) {
                sendGoogleCampaignData(mAppContext);
            }

            mGoogleBroadcastLock = false;
        }
    }

    /**
     * Report organic install campaign.
     *
     * @param context
     */
    private void sendOnFistLaunch(final Context context) {
        // Three cases: on the very first launch (flag defaults to true) fresh parameters are
        // uploaded with retryTimes 0; with a queued replay nothing more is done; otherwise a
        // cached payload from an earlier failure is replayed with -1.
        if (isLocked(DeepLinkType.ORGANIC)) {
            return;
        }

        lock(DeepLinkType.ORGANIC);

        WASharedPrefHelper sharePrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);

        if (sharePrefHelper.getBoolean(SP_KEY_FIST_LAUNCH_FLAG, true)) {
            // The flag is cleared before the upload result is known, so a failed first report is
            // recovered only through the cache and delayed resend, not by treating the next launch
            // as first.
            sharePrefHelper.saveBoolean(SP_KEY_FIST_LAUNCH_FLAG, false);

            uploadCampaignData(context, DeepLinkType.ORGANIC, 0,
                    getParameters(context, DeepLinkType.ORGANIC, null));
        } else {
            // Handle pending tasks.
            if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.ORGANIC)) {
                // The queued replay will upload the cached payload itself, so this call only
                // releases the lock; hasMessages compares obj by identity, which matches because
                // enum constants are single instances.
                unlock(DeepLinkType.ORGANIC);
            } else {
                // Handle cached data.
                String key = CACHE_KEY_PREFIX + String.valueOf(DeepLinkType.ORGANIC.value);
                if (mCampaignCacheData.containsKey(key)) {
                    uploadCampaignData(context, DeepLinkType.ORGANIC, -1, mCampaignCacheData.get(key));
                } else {
                    unlock(DeepLinkType.ORGANIC);
                }
            }
        }
    }

    /**
     * Report google install campaign.
     *
     * @param context
     */
    private void sendGoogleCampaignData(final Context context) {
        // Same decision order as the organic routine, but a persisted sent flag ends it, and fresh
        // parameters are built only when reportGoogleInstallCampaign has stored a referrer
        // reference; with none the lock is released and nothing is sent.
        if (isLocked(DeepLinkType.GOOGLE)) {
            return;
        }

        lock(DeepLinkType.GOOGLE);

        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);

        // Once a Google upload has succeeded the flag stays true, so later launches never report
        // Google again.
        if (sharedPrefHelper.getBoolean(SP_KEY_GOOGLE_SEND_FLAG, false)) {
            unlock(DeepLinkType.GOOGLE);
        } else {
            // Handle pending tasks.
            if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.GOOGLE)) {
                unlock(DeepLinkType.GOOGLE);
            } else {
                // Handle cached data.
                String key = CACHE_KEY_PREFIX + String.valueOf(DeepLinkType.GOOGLE.value);
                if (mCampaignCacheData.containsKey(key)) {
                    uploadCampaignData(context, DeepLinkType.GOOGLE, -1, mCampaignCacheData.get(key));
                } else {
                    String reference = sharedPrefHelper.getString(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE, "");
                    if (StringUtil.isEmpty(reference)) {
                        unlock(DeepLinkType.GOOGLE);
                    } else {
                        uploadCampaignData(context, DeepLinkType.GOOGLE, 0,
                                getParameters(context, DeepLinkType.GOOGLE, reference));
                    }
                }
            }
        }
    }

    /**
     * Report Facebook campaign data
     * @param context
     */
    private void sendFacebookCampaignData(final Context context) {
        // Follows the Google pattern, but fresh data comes from the Facebook core component's
        // deferred app link; the lock stays held across that asynchronous fetch and is released by
        // the callback, or passed on to uploadCampaignData when a link arrives.
        if (isLocked(DeepLinkType.FACEBOOK)) {
            return;
        }

        lock(DeepLinkType.FACEBOOK);

        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);

        if (sharedPrefHelper.getBoolean(SP_KEY_FACEBOOK_SEND_FLAG, false)) {
            unlock(DeepLinkType.FACEBOOK);
        } else {
            // Handle pending tasks.
            if (mHandler.hasMessages(MSG_RESEND_CAMPAIGN_DATA, DeepLinkType.FACEBOOK)) {
                unlock(DeepLinkType.FACEBOOK);
            } else {
                // Handle cached data.
                String key = CACHE_KEY_PREFIX + String.valueOf(DeepLinkType.FACEBOOK.value);
                if (mCampaignCacheData.containsKey(key)) {
                    uploadCampaignData(context, DeepLinkType.FACEBOOK, -1, mCampaignCacheData.get(key));
                } else {
                    // Without a supported Facebook core component, or when it cannot be created,
                    // there is nothing to fetch, so the type is unlocked and no report is made.
                    if (WASdkProperties.getInstance().isComponentSupported("FACEBOOK", "CORE")) {
                        final WAICore fbCore = WAComponentFactory.createComponent("FACEBOOK", "CORE");
                        if (null == fbCore) {
                            unlock(DeepLinkType.FACEBOOK);

                            return;
                        }

                        WAExecutor.getInstance().addExecTask(new Runnable() {
                            @Override
                            public void run() {
                                fbCore.fetchDeferredAppLinkData(context, new WACallback<String>() {
                                    @Override
                                    public void onSuccess(int errorCode, String errorMessage, String data) {
                                        String appLineUrl;
                                        if (StringUtil.isEmpty(data)) {
                                            appLineUrl = "";
                                        } else {
                                            appLineUrl = data;
                                        }

                                        LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--App link url: " + appLineUrl);

                                        // A null or empty link means no deferred campaign; only a
                                        // non-empty URL is reported, as the deeplink parameter.
                                        if (StringUtil.isEmpty(appLineUrl)) {
                                            unlock(DeepLinkType.FACEBOOK);
                                        } else {
                                            uploadCampaignData(context, DeepLinkType.FACEBOOK, 0,
                                                    getParameters(context, DeepLinkType.FACEBOOK, appLineUrl));
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        unlock(DeepLinkType.FACEBOOK);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage, String data, Throwable throwable) {
                                        unlock(DeepLinkType.FACEBOOK);
                                    }
                                });
                            }
                        });

                    } else {
                        unlock(DeepLinkType.FACEBOOK);
                    }
                }
            }
        }
    }

    /**
     * Get a seq number to record the send count in current app installation.
     *
     * @param context
     * @return
     */
    private synchronized int getSendSeq(Context context) {
        // Returns the stored counter (1 when absent) and stores it plus one, so successive calls
        // yield 1, 2, 3 across launches of one installation; synchronized so two concurrent calls
        // on the singleton don't interleave the read and the write.
        WASharedPrefHelper sharePrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);

        int sendSeq = sharePrefHelper.getInt(SP_KEY_SEND_SEQ, 1);
        sharePrefHelper.saveInt(SP_KEY_SEND_SEQ, sendSeq + 1);

        return sendSeq;
    }

    /**
     * Load all cached data.
     *
     * @param context
     */
    private void loadAllCache(Context context) {
        // Runs only while the in-memory cache is empty, so a repeat call in the same process keeps
        // entries added since; entries with the cache prefix and a String value are parsed into
        // maps, while flags, the counter and unparsable entries are skipped.
        if (mCampaignCacheData.isEmpty()) {
            WASharedPrefHelper sharePrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);

            Map<String, ?> cache = sharePrefHelper.getAll();
            if (null != cache && !cache.isEmpty()) {
                for (Map.Entry<String, ?> entry : cache.entrySet()) {
                    if (entry.getKey().startsWith(CACHE_KEY_PREFIX) && (entry.getValue() instanceof String)) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) entry.getValue());
                            Iterator<String> iterator = jsonObject.keys();
                            Map<String, Object> map = new HashMap<String, Object>();
                            String key;
                            while (iterator.hasNext()) {
                                key = iterator.next();
                                // Values come back as their JSON types, e.g. numbers for wifi and
                                // sendSeq.
                                map.put(key, jsonObject.opt(key));
                            }
                            mCampaignCacheData.put(entry.getKey(), map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Cache campaign data.
     *
     * @param deepLinkType
     */
    private void saveToCache(Context context, DeepLinkType deepLinkType, Map<String, Object> data) {
        // Stores the map in memory and persists it as a JSON string under the same key, so a
        // failed payload survives a restart and loadAllCache can reload it; null data or type
        // writes nothing.
        if (null != data && null != deepLinkType) {
            String key = CACHE_KEY_PREFIX + String.valueOf(deepLinkType.value);

            mCampaignCacheData.put(key, data);

            JSONObject jsonObject = new JSONObject();
            Set<Map.Entry<String, Object>> entrySet = data.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                try {
                    // putOpt skips null values; after a reload such keys are absent, and absent or
                    // null both append as "null" in the signature.
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            WASharedPrefHelper sharePrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), SP_CAMPAIGN_CACHE);
            sharePrefHelper.saveString(key, jsonObject.toString());
        }
    }

    /**
     * Delete a cached campaign data.
     *
     * @param deepLinkType
     */
    private void deleteCache(Context context, DeepLinkType deepLinkType) {
        // Removes the payload from memory and preferences after a successful upload, so later
        // launches do not resend it.
        String key = CACHE_KEY_PREFIX + String.valueOf(deepLinkType.value);

        if (mCampaignCacheData.containsKey(key)) {
            mCampaignCacheData.remove(key);
        }

        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
        if (sharedPrefHelper.contains(key)) {
            sharedPrefHelper.remove(key);
        }
    }

    /**
     * Upload the campaign data.
     *
     * @param context
     * @param deepLinkType
     * @param retryTimes
     * @param params
     */
    private void uploadCampaignData(final Context context, final DeepLinkType deepLinkType, final int retryTimes,
                                    final Map<String, Object> params) {
        // Each attempt is an executor task; params must be non-null and mutable, since fields are
        // filled in place and the same map is reused for retries and cached on failure; retryTimes
        // 0 marks a fresh upload that may retry at once, -1 a replay that is cached and
        // rescheduled on failure.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // Supplement params.
                if (!params.containsKey("adsId")) {
                    // The advertising ID is fetched only when absent, so cached payloads keep the
                    // ID they were first built with.
                    params.put("adsId", getGGAdvertisingId(context));
                }
                // These fields are overwritten from the current SDK properties on every attempt,
                // including replays of cached payloads.
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", WASdkVersion.SDK_VER);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("appKey", WASdkProperties.getInstance().getSdkAppKey());

                // Get sign.
                StringBuilder signStringBuilder = new StringBuilder();
                // Values are concatenated in this fixed order and StringBuilder.append(Object)
                // writes "null" for a missing key; deviceBrand and sendSeq are sent but not
                // signed, and the app key is signed but removed from the request below.
                signStringBuilder.append(params.get("sdkId")).append(params.get("sdkVer"))
                        .append(params.get("os")).append(params.get("osVersion"))
                        .append(params.get("systemVersion")).append(params.get("clientId"))
                        .append(params.get("appId")).append(params.get("appKey")).append(params.get("appVersion"))
                        .append(params.get("deeplinkType")).append(params.get("deeplink")).append(params.get("language"))
                        .append(params.get("carrier")).append(params.get("wifi")).append(params.get("imei"))
                        .append(params.get("mac")).append(params.get("idfa")).append(params.get("idfv"))
                        .append(params.get("adsId")).append(params.get("androidId")).append(params.get("deviceName"))
                        .append(params.get("deviceType")).append(params.get("model"));

                // Add CPS channel.
                if (params.containsKey("cpsChannel")) {
                    signStringBuilder.append(params.get("cpsChannel"));
                }

                // Add extra info.
                Object extInfo = params.get("extInfo");
                // A missing extInfo and an empty one give the same signature input.
                if (null == extInfo) {
                    extInfo = "";
                }
                signStringBuilder.append(extInfo);

                String osign = null;
                try {
                    osign = WAUtil.getMD5Hex(signStringBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--Campaign report/sign:" + osign);

                // Copying into a key-sorted map lets appKey be removed and osign added without
                // changing params, which is reused for retries and the cache.
                SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
                requestParams.putAll(params);
                requestParams.remove("appKey");
                requestParams.put("osign", osign);

                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/event/install/first_launch.do", requestParams);
                    String responseData = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WACampaignHelper--Campaign report/response data:" + responseData);

                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(responseData);

                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");

                        // Only on this success path is the type marked sent, the Google reference
                        // dropped, the cache deleted and the lock released.
                        if (200 == code) {
                            LogUtil.i(WASdkConstants.TAG, "WACampaignHelper--Campaign report/success: " + message);

                            // Save send flag.
                            WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, SP_CAMPAIGN_CACHE);
                            switch (deepLinkType) {
                                case ORGANIC:
                                    sharedPrefHelper.saveBoolean(SP_KEY_ORGANIC_SEND_FLAG, true);
                                    break;
                                case GOOGLE:
                                    sharedPrefHelper.saveBoolean(SP_KEY_GOOGLE_SEND_FLAG, true);
                                    sharedPrefHelper.remove(SP_KEY_GOOGLE_CAMPAIGN_REFERENCE);
                                    break;
                                case FACEBOOK:
                                    sharedPrefHelper.saveBoolean(SP_KEY_FACEBOOK_SEND_FLAG, true);
                                    break;
                            }

                            // Delete cached data.
                            deleteCache(context, deepLinkType);

                            unlock(deepLinkType);

                        } else {
                            // retryTimes 0, 1 and 2 retry at once with the count plus one, so a
                            // fresh upload makes at most four attempts (0 to 3); the attempt at 3,
                            // or a replay at -1, caches params, queues a ten-minute resend and
                            // unlocks.
                            if (retryTimes >= 0 && retryTimes <= 2) {
                                // Retry upload if there is an error.
                                uploadCampaignData(context, deepLinkType, retryTimes + 1, params);
                            } else {
                                saveToCache(context, deepLinkType, params);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                                unlock(deepLinkType);
                            }
                        }
                    } else {
                        // A non-JSON error body throws JSONException, which lands in the catch
                        // below and follows the same retry rule.
                        JSONObject jsonObject = new JSONObject(responseData);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/error code: " + code + " message:" + message);

                        if (retryTimes >= 0 && retryTimes <= 2) {
                            // Retry upload if there is an error.
                            uploadCampaignData(context, deepLinkType, retryTimes + 1, params);
                        } else {
                            saveToCache(context, deepLinkType, params);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                            unlock(deepLinkType);
                        }
                    }

                } catch (IOException | JSONException e) {
                    LogUtil.e(WASdkConstants.TAG, "WACampaignHelper--Campaign report/exception: " + LogUtil.getStackTrace(e));
                    // Network and parse failures follow the same retry rule as rejected responses.
                    if (retryTimes >= 0 && retryTimes <= 2) {
                        uploadCampaignData(context, deepLinkType, retryTimes + 1, params);
                    } else {
                        saveToCache(context, deepLinkType, params);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESEND_CAMPAIGN_DATA, deepLinkType), CAMPAIGN_DATA_RESEND_DELAY);
                        unlock(deepLinkType);
                    }
                }
            }
        });
    }

    /**
     * Lock the specified deep link type.
     *
     * @param deepLinkType
     */
    private void lock(DeepLinkType deepLinkType) {
        // Marks the type busy; the send routines and handleMessage set it before any upload work
        // starts.
        switch (deepLinkType) {
            case ORGANIC:
                mOrganicSendLocked = true;
                break;
            case GOOGLE:
                mGoogleSendLocked = true;
                break;
            case FACEBOOK:
                mFacebookSendLocked = true;
                break;
        }
    }

    /**
     * Unlock the specified deep link type.
     *
     * @param deepLinkType
     */
    private void unlock(DeepLinkType deepLinkType) {
        // Clears the busy flag, letting the next reportInstallCampaign or
        // reportGoogleInstallCampaign start a send for this type.
        switch (deepLinkType) {
            case ORGANIC:
                mOrganicSendLocked = false;
                break;
            case GOOGLE:
                mGoogleSendLocked = false;
                break;
            case FACEBOOK:
                mFacebookSendLocked = false;
                break;
        }
    }

    /**
     * Check the lock state of the specified deep link type.
     *
     * @param deepLinkType
     * @return
     */
    private boolean isLocked(DeepLinkType deepLinkType) {
        boolean isLocked = false;

        switch (deepLinkType) {
            case ORGANIC:
                isLocked = mOrganicSendLocked;
                break;
            case GOOGLE:
                isLocked = mGoogleSendLocked;
                break;
            case FACEBOOK:
                isLocked = mFacebookSendLocked;
                break;
        }

        return isLocked;
    }

    /**
     * Collect parameters with specified deep link type and deep link url.
     *
     * @param context
     * @param deepLinkType
     * @param deepLinkUrl
     * @return
     */
    private Map<String, Object> getParameters(Context context, DeepLinkType deepLinkType, String deepLinkUrl) {
        // Builds a fresh map for a first upload of a type; each call consumes a number from
        // getSendSeq, so every fresh report carries a new sendSeq while replays keep theirs, and
        // appVersion stays empty if the package lookup fails.
        String clientId = WACoreProxy.getClientId(context);

        String appVersion = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm.getNetworkOperatorName();

        // wifi encodes connectivity at collection time: 0 for no active network, 1 for Wi-Fi, 2
        // for any other network type.
        int wifi;
        NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
        if (null == networkInfo) {
            wifi = 0; // No network.
        } else {
            wifi = (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) ? 1 : 2;
        }

        String cpsChannel = WASdkProperties.getInstance().getChannel();

        Map<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("sdkId", WASdkProperties.getInstance().getSdkId());
        paramsMap.put("sdkVer", WASdkVersion.SDK_VER);
        paramsMap.put("os", WASdkProperties.getInstance().getOS());
        paramsMap.put("osVersion", WASdkProperties.getInstance().getClientOsVersion());
        paramsMap.put("systemVersion", Build.VERSION.RELEASE);
        paramsMap.put("clientId", clientId);
        paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        paramsMap.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        paramsMap.put("appVersion", appVersion);
        paramsMap.put("deeplinkType", deepLinkType.value);
        paramsMap.put("deeplink", (null == deepLinkUrl) ? "" : deepLinkUrl);
        paramsMap.put("language", WAUtil.getCurrentLanguage(context));
        paramsMap.put("carrier", carrier);
        paramsMap.put("wifi", wifi);
        paramsMap.put("imei", WAUtil.getDeviceId(context));
        paramsMap.put("mac", WAUtil.getMac(context));
        // idfa and idfv are sent as empty strings here but still take part in the signature.
        paramsMap.put("idfa", "");
        paramsMap.put("idfv", "");
        paramsMap.put("androidId", WAUtil.getAndroidId(context));
        paramsMap.put("deviceName", Build.MODEL);
        paramsMap.put("deviceType", WAUtil.getDeviceType());
        paramsMap.put("deviceBrand", Build.BRAND);
        paramsMap.put("model", Build.MODEL);

        // cpsChannel is added only when a channel is configured; uploadCampaignData signs it only
        // when present.
        if (!StringUtil.isEmpty(cpsChannel)) {
            paramsMap.put("cpsChannel", cpsChannel);
        }

        paramsMap.put("extInfo", "");

        int sendSeq = getSendSeq(context);
        paramsMap.put("sendSeq", sendSeq);

        return paramsMap;
    }

    /**
     * Get Google Play advertising ID.
     *
     * @param context
     * @return
     */
    private String getGGAdvertisingId(Context context) {
        // Returns the Google core component's advertising ID when that component is supported and
        // created, otherwise an empty string, which is then sent and signed as adsId.
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore ggCore = WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (null != ggCore) {
                return ggCore.getGGAdvertisingId(context);
            }
        }

        return "";
    }
}
