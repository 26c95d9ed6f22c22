/*
 * Reports invite records and claims invite rewards against the SDK server, each through an
 * AsyncTask that sends an MD5-signed HTTP POST and reports back through a WACallback on the main
 * thread. The singleton must be initialized first, and each public entry point then checks
 * initialization, login, server entry and game user id in that order before it starts a task. A
 * failed invite-record report is stored as JSON in a shared-preferences cache and rescheduled on a
 * Handler with a growing delay, and initialize replays every stored entry. A successful install
 * reward sets a per-platform-user flag in the "wa_sdk_config" preferences, while event rewards
 * only notify the callback.
 */
package com.wa.sdk.wa.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose handler, preference helper and context are shared by the three task types and
 * the retry path.
 */
public class WASdkInviteReward {
    private Context mAppContext = null;

    /**
     * Preference file that holds pending invite-record retries, one entry per cache key, each
     * value a JSON string built by createRewardCacheJsonStr.
     */
    private static final String SP_INVITE_REWARD_CACHE = "wa_sdk_invite_reward_cache";

    /**
     * Prefix of the reward-status flag keys that getRewardStatusSPKey builds.
     */
    private static final String SP_KEY_REWARD_STATUS_PREFIX = "wa_invite_reward_already_";

    private WASharedPrefHelper mSharedPrefHelper = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, which must have one; retry messages and the initial replay run on
     * that thread.
     */
    private RewardHandler mHandler = new RewardHandler();

    /**
     * Set once, so a second initialize call is ignored even if it passes a different context.
     */
    private boolean mInitialized = false;

    private static WASdkInviteReward mInstance = null;

    private WASdkInviteReward() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * instance and one handler.
     */
    public static WASdkInviteReward getInstance() {
        synchronized (WASdkInviteReward.class) {
            if (mInstance == null) {
                mInstance = new WASdkInviteReward();
            }
            return mInstance;
        }
    }

    /**
     * The helper must be assigned before syncInitRetryAll, because the posted replay reads
     * mSharedPrefHelper when it runs. Only the application context is kept, so the singleton does
     * not hold on to an activity.
     */
    public void initialize(Context appContext) {
        if (!mInitialized) {
            mAppContext = appContext.getApplicationContext();
            mSharedPrefHelper = WASharedPrefHelper.newInstance(mAppContext, SP_INVITE_REWARD_CACHE);
            mInitialized = true;
            syncInitRetryAll();
        }
    }

    /**
     * The checks run in a fixed order and the first one that fails returns its code (-200, -202,
     * -208 or -212). With a null callback the call simply returns. The user, game user and server
     * ids are read now and carried in the task, so any later retries resend this same identity.
     */
    public void createInviteRecord(String platform, String requestId, String invitedIds, WACallback<WAResult> callback) {
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not login yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        // Duration 0 and a null cache key mark a first attempt: no cache entry exists yet, and a
        // failure schedules a retry after one minute.
        new CreateInvitedTask(platform, requestId, invitedIds, WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getGameUserId(), WASdkProperties.getInstance().getServerId(), 0, null, callback).execute();
    }

    /**
     * Uses the same precondition chain as createInviteRecord, but a failed claim is only reported
     * to the callback and is never cached or retried.
     */
    public void inviteInstallReward(String platform, String platformUserId, String accessToken, String inviteeIds, WACallback<WAResult> callback) {
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not login yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        new InviteInstallRewardTask(platform, platformUserId, accessToken, inviteeIds, 0, callback).execute();
    }

    /**
     * Uses the same precondition chain. The event reward is a single attempt with no caching.
     */
    public void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        if (!mInitialized) {
            if (callback != null) {
                callback.onError(-200, "Sdk uninitialized", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(-202, "Not login yet!", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()) {
            if (callback != null) {
                callback.onError(-208, "Not enter a server yet", null, null);
            }
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())) {
            if (callback != null) {
                callback.onError(-212, "Game user id not set yet", null, null);
            }
            return;
        }

        new InviteEventRewardTask(platform, eventName, 0, callback).execute();
    }

    /**
     * For example, platform "fb" and platform id "123" give "wa_invite_reward_already_fb_123".
     * InviteInstallRewardTask sets this key to true in "wa_sdk_config" after a successful claim.
     */
    public String getRewardStatusSPKey(String platform, String platformId) {
        return SP_KEY_REWARD_STATUS_PREFIX + platform + "_" + platformId;
    }
    /**
     * Posted rather than run inline, so the replay happens on the handler's thread after
     * initialize returns. A key is skipped when a retry message that carries that key object is
     * already queued.
     */
    private void syncInitRetryAll() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The unchecked cast assumes every value in this preference file is a String,
                // which holds for entries written by saveCacheAndRetry.
                Map<String, String> cacheMap = (Map<String, String>) mSharedPrefHelper.getAll();
                if (!cacheMap.isEmpty()) {
                    Set<String> keySet = cacheMap.keySet();
                    for (String cacheKey : keySet) {
                        if (!mHandler.hasMessages(RewardHandler.MSG_RETRY_REPORT, cacheKey)) {
                            retry(cacheKey, cacheMap.get(cacheKey));
                        }
                    }
                }
            }
        });
    }

    /**
     * The stored duration is the delay that was just scheduled, so the next failure grows the
     * delay from it. This returns null if JSON building fails, and the caller then skips saving.
     */
    private String createRewardCacheJsonStr(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteeIds, long duration, String cacheKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("platform", platform);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("gameUserId", gameUserId);
            jsonObject.putOpt("serverId", serverId);
            jsonObject.putOpt("requestId", requestId);
            jsonObject.putOpt("inviteeIds", inviteeIds);
            jsonObject.putOpt("duration", duration);
            jsonObject.putOpt("cacheKey", cacheKey);
        } catch (JSONException e) {
            LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward" + "--" + LogUtil.getStackTrace(e));
            return null;
        }
        return jsonObject.toString();
    }

    // Retry back-off: 1 min, then 5 min, then +5 min per attempt, capped at 30 min
    private long getDuration(long lastDuration) {
        // Traced: 0 gives 60000, 60000 gives 300000, 300000 gives 600000, 1500000 gives 1800000,
        // and 1800000 or more stays at 1800000. Any value under one minute, such as the 0 of a
        // first attempt, yields one minute.
        long duration;
        if (lastDuration >= 60 * 1000 && lastDuration < 5 * 60 * 1000) {
            duration = 5 * 60 * 1000;
        } else if (lastDuration >= 5 * 60 * 1000 && lastDuration < 30 * 60 * 1000) {
            duration = lastDuration + 5 * 60 * 1000;
        } else if (lastDuration >= 30 * 60 * 1000) {
            duration = 30 * 60 * 1000;
        } else {
            duration = 60 * 1000;
        }
        return duration;
    }

    /**
     * Passing the cache key makes a success remove this same entry and a failure overwrite it in
     * place, instead of adding a new one. An empty value, which is what the handler reads after
     * the entry has been removed, does nothing. The retry task has no callback.
     */
    private void retry(String cacheKey, String cacheValue) {
        if (!StringUtil.isEmpty(cacheValue)) {
            try {
                JSONObject cacheJson = new JSONObject(cacheValue);

                String platform = cacheJson.optString("platform");
                String userId = cacheJson.optString("userId");
                String gameUserId = cacheJson.optString("gameUserId");
                String serverId = cacheJson.optString("serverId");
                String requestId = cacheJson.optString("requestId");
                String invitedIds = cacheJson.optString("inviteeIds");
                // A missing duration reads as 0, which restarts the back-off at one minute.
                long duration = cacheJson.optLong("duration");

                new CreateInvitedTask(platform, requestId, invitedIds, userId, gameUserId, serverId, duration, cacheKey, null).execute();
            } catch (JSONException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward" + "--" + LogUtil.getStackTrace(e));
                // Unparseable JSON can never be resent, so its entry is dropped instead of being
                // retried.
                mSharedPrefHelper.remove(cacheKey);
            }
        }
    }

    /**
     * The key is unique per millisecond and platform. Two failures on the same platform within one
     * millisecond share a key, and the later save overwrites the earlier one.
     */
    private String getCacheKey(String platform) {
        return "cache_" + platform + "_" + System.currentTimeMillis();
    }

    /**
     * Runs on the Looper that the handler was bound to.
     */
    @SuppressLint("HandlerLeak")
    private class RewardHandler extends Handler {
        public static final int MSG_RETRY_REPORT = 1;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY_REPORT:
                    String cacheKey = (String) msg.obj;
                    // Reads the cache when the message fires, not when it was sent. If a success
                    // has removed the entry in the meantime, the value is "" and retry ignores it.
                    String cacheValue = mSharedPrefHelper.getString(cacheKey, "");
                    retry(cacheKey, cacheValue);
                    break;
            }
        }
    }

    /**
     * Makes one invite-record report. Success deletes its cache entry, and any other result saves
     * the entry and schedules the next attempt through saveCacheAndRetry.
     */
    private class CreateInvitedTask extends AsyncTask<String, Integer, WAResult> {
        private String mmUserId;
        private String mmGameUserId;
        private String mmServerId;
        private String mmPlatform;
        private String mmRequestId;
        private String mmInviteeIds;
        private long mmDuration;
        private String mmCacheKey;
        private WACallback<WAResult> mmCallback;

        /**
         * The parameter order (platform, requestId, inviteeIds, then userId, gameUserId, serverId)
         * differs from the field order, so callers must follow this signature.
         */
        public CreateInvitedTask(String platform, String requestId, String inviteeIds, String userId, String gameUserId, String serverId, long duration, String cacheKey, WACallback<WAResult> callback) {
            mmUserId = userId;
            mmGameUserId = gameUserId;
            mmServerId = serverId;
            mmPlatform = platform;
            mmRequestId = requestId;
            mmInviteeIds = inviteeIds;
            mmDuration = duration;
            mmCacheKey = cacheKey;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String...params) {
            WAResult result = new WAResult();

            // The fields are joined in this exact order with no separators, and the app key takes
            // part in the hash without being sent as a parameter. A null field appends the text
            // "null".
            StringBuilder signStringBuilder = new StringBuilder();
            signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmRequestId)
                    .append(mmInviteeIds)
                    .append(mmPlatform);

            String osign = null;
            try {
                // If MD5 is unavailable, osign stays null and the request is still sent.
                osign = WAUtil.getMD5Hex(signStringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward----Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward----sign:" + osign);

            // TreeMap keeps the parameters sorted by name.
            SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("userId", mmUserId);
            requestParams.put("serverId", mmServerId);
            requestParams.put("gameUserId", mmGameUserId);
            requestParams.put("requestId", mmRequestId);
            requestParams.put("inviteeIds", mmInviteeIds);
            requestParams.put("platform", mmPlatform);
            requestParams.put("osign", osign);

            try {
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/create_invite.do", requestParams);
                String responseData = responseResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + responseData);

                JSONObject jsonObject;
                // Both HTTP branches parse the body as JSON. A non-JSON body throws JSONException,
                // which ends in code 400. A 200 status whose body code is not 200 is also turned
                // into 400.
                if (HttpURLConnection.HTTP_OK == responseResult.getResponseCode()) {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite reward http request success" : msg);
                    } else {
                        result.setCode(400);
                        result.setMessage(msg == null ? "Invite reward http request error" : msg);
                    }
                } else {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    result.setCode(400);
                    result.setMessage(msg == null ? "Invite reward http request error: " + code : msg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // A cancelled task does nothing here. The public cancel() has already saved the retry
            // and notified the callback.
            if (!isCancelled()) {
                switch (result.getCode()) {
                    case 200:
                        // The cache key is null on a first attempt, so there is nothing to remove.
                        if (mmCacheKey != null && mSharedPrefHelper.contains(mmCacheKey)) {
                            mSharedPrefHelper.remove(mmCacheKey);
                        }
                        LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request success(/v2/create_invite.do): " + result.getCode());
                        if (mmCallback != null) {
                            mmCallback.onSuccess(200, result.getMessage(), result);
                        }
                        break;
                    case 400:
                        // The 400 and default branches behave alike. Failures keep retrying, at
                        // most every 30 minutes, until one attempt succeeds.
                        saveCacheAndRetry(mmPlatform, mmUserId, mmGameUserId, mmServerId, mmRequestId, mmInviteeIds, mmDuration, mmCacheKey);
                        LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + result.getCode());
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                    default:
                        saveCacheAndRetry(mmPlatform, mmUserId,  mmGameUserId, mmServerId, mmRequestId, mmInviteeIds, mmDuration, mmCacheKey);
                        LogUtil.i(WASdkConstants.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): " + result.getCode());
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                }
            }
        }
        /**
         * Saves and schedules a retry and calls onCancel before cancel(true), which interrupts the
         * background thread if it is running.
         */
        public boolean cancel() {
            saveCacheAndRetry(mmPlatform, mmUserId, mmGameUserId, mmServerId, mmRequestId, mmInviteeIds, mmDuration, mmCacheKey);
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }

        /**
         * Example: lastDuration 0 and a null key give a 60000 ms delay and a fresh key. The entry
         * is saved and a message is queued 60 s out. When that retry fails, it passes 60000 and
         * the same key, which leads to 300000.
         */
        private void saveCacheAndRetry(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteeIds, long lastDuration, String cacheKey) {
            long duration = getDuration(lastDuration);
            if (cacheKey == null) {
                cacheKey = getCacheKey(platform);
            }
            String cacheValue = createRewardCacheJsonStr(platform, userId, gameUserId, serverId, requestId, inviteeIds, duration, cacheKey);
            if (!StringUtil.isEmpty(cacheValue)) {
                mSharedPrefHelper.saveString(cacheKey, cacheValue);
            }
            // The message is queued even when the JSON could not be built. In that case no entry
            // exists, and the handler reads "" and stops there.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RewardHandler.MSG_RETRY_REPORT, cacheKey), duration);
        }
    }

    /**
     * Makes one install-reward claim. The user, game user and server ids are read on the calling
     * thread when the task is built.
     */
    private class InviteInstallRewardTask extends AsyncTask<String, Integer, WAResult> {
        private String mmUserId;
        private String mmGameUserId;
        private String mmServerId;
        private String mmPlatform;
        private String mmPlatformUserId;
        private String mmAccessToken;
        private String mmInviteeIds;
        private long mmDuration;
        private WACallback<WAResult> mmCallback;

        public InviteInstallRewardTask(String platform, String platformUserId, String accessToken, String inviteeIds, long duration, WACallback<WAResult> callback) {
            mmUserId = WASdkProperties.getInstance().getUserId();
            mmGameUserId = WASdkProperties.getInstance().getGameUserId();
            mmServerId = WASdkProperties.getInstance().getServerId();
            mmPlatform = platform;
            mmPlatformUserId = platformUserId;
            mmAccessToken = accessToken;
            mmInviteeIds = inviteeIds;
            mmDuration = duration;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String...params) {
            WAResult result = new WAResult();

            // The access token is part of the signature. The invitee ids are signed here but sent
            // under the name "inviteIds".
            StringBuilder signStringBuilder = new StringBuilder();
            signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmAccessToken)
                    .append(mmInviteeIds)
                    .append(mmPlatform);

            String osign = null;
            try {
                osign = WAUtil.getMD5Hex(signStringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--sign:" + osign);

            SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("inviteeUserId", mmUserId);
            requestParams.put("inviteeGameUserId", mmGameUserId);
            requestParams.put("inviteeServerId", mmServerId);
            requestParams.put("platform", mmPlatform);
            requestParams.put("accessToken", mmAccessToken);
            requestParams.put("inviteIds", mmInviteeIds);
            requestParams.put("osign", osign);

            try {
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_install.do", requestParams);
                String responseData = responseResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite reward response:" + responseData);

                JSONObject jsonObject;
                if (HttpURLConnection.HTTP_OK == responseResult.getResponseCode()) {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite reward http request success" : msg);
                    } else {
                        // Unlike the other two tasks, a non-200 body code is kept as the result
                        // code. It then falls to the default branch and reaches the callback as
                        // 400.
                        result.setCode(code);
                        result.setMessage(msg == null ? "Invite reward http request error" : msg);
                    }
                } else {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    result.setCode(400);
                    result.setMessage(msg == null ? "Invite reward http request error: " + code : msg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                switch (result.getCode()) {
                    case 200:
                        if (mmCallback != null) {
                            mmCallback.onSuccess(200, result.getMessage(), result);
                        }
                        // The callback runs before the flag is saved, so code inside onSuccess
                        // that reads the flag still sees its earlier value.
                        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(mAppContext, "wa_sdk_config");
                        String spKey = getRewardStatusSPKey(mmPlatform, mmPlatformUserId);
                        sharedPrefHelper.saveBoolean(spKey, true);
                        break;
                    case 400:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                    default:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                }
            }
        }
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }

    /**
     * Makes one event-reward claim, with the ids read when the task is built and no retry on
     * failure.
     */
    private class InviteEventRewardTask extends AsyncTask<String, Integer, WAResult> {
        private String mmUserId;
        private String mmGameUserId;
        private String mmServerId;
        private String mmPlatform;
        private String mmEventName;
        private long mmDuration;
        private WACallback<WAResult> mmCallback;

        public InviteEventRewardTask(String platform, String eventName, long duration, WACallback<WAResult> callback) {
            mmUserId = WASdkProperties.getInstance().getUserId();
            mmGameUserId = WASdkProperties.getInstance().getGameUserId();
            mmServerId = WASdkProperties.getInstance().getServerId();
            mmPlatform = platform;
            mmEventName = eventName;
            mmDuration = duration;
            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String...params) {
            WAResult result = new WAResult();

            StringBuilder signStringBuilder = new StringBuilder();
            // Same scheme as the other signatures, with the event name in place of the request or
            // token field and no invitee ids.
            signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmUserId)
                    .append(mmServerId)
                    .append(mmGameUserId)
                    .append(mmEventName)
                    .append(mmPlatform);

            String osign = null;
            try {
                osign = WAUtil.getMD5Hex(signStringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--sign:" + osign);

            SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
            requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParams.put("os", WASdkProperties.getInstance().getOS());
            requestParams.put("sdkVer", WASdkVersion.SDK_VER);
            requestParams.put("inviteeUserId", mmUserId);
            requestParams.put("inviteeServerId", mmServerId);
            requestParams.put("inviteeGameUserId", mmGameUserId);
            requestParams.put("platform", mmPlatform);
            requestParams.put("eventName", mmEventName);
            requestParams.put("osign", osign);

            try {
                // Posts to the invite_reward endpoint.
                HttpResult<String> responseResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/invite_reward.do", requestParams);
                String responseData = responseResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkInviteReward--Invite event reward response:" + responseData);

                JSONObject jsonObject;
                if (HttpURLConnection.HTTP_OK == responseResult.getResponseCode()) {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    if (200 == code) {
                        result.setCode(200);
                        result.setMessage(msg == null ? "Invite event reward http request success" : msg);
                    } else {
                        result.setCode(400);
                        result.setMessage(msg == null ? "Invite event reward http request error" : msg);
                    }
                } else {
                    jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg", null);
                    result.setCode(400);
                    result.setMessage(msg == null ? "Invite event reward http request error: " + code : msg);
                }
            } catch (IOException | JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // Every result other than 200 reaches the callback as 400.
            if (!isCancelled()) {
                switch (result.getCode()) {
                    case 200:
                        if (mmCallback != null) {
                            mmCallback.onSuccess(200, result.getMessage(), result);
                        }
                        break;
                    case 400:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                    default:
                        if (mmCallback != null) {
                            mmCallback.onError(400, result.getMessage(), result, null);
                        }
                        break;
                }
            }
        }

        /**
         * Notifies the callback and then interrupts the background work. Nothing is cached for a
         * later retry.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return cancel(true);
        }
    }

}
