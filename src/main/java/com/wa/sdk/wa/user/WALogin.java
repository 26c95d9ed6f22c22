/*
 * Performs WA account login and token refresh against the SDK server on background AsyncTasks and
 * persists the resulting credentials in shared preferences. initialize must run first: it stores
 * the application context and preference helper in static fields that both tasks and logout use,
 * and refreshToken reports an error without it. loginWA signs parameters with an MD5 over
 * concatenated config values, posts to /v2/init.do, and on success saves user, token and platform
 * data, sets the user id in WASdkProperties, tracks a ghw_login event and triggers
 * WAWebPayReporter. refreshToken posts the stored user id and token to /v2/refresh_token.do and
 * saves the new token only if the current user is unchanged.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.WAWebPayReporter;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class WALogin {
    /**
     * Static, so initialization happens once per process across all WALogin instances; later calls
     * with another context are ignored.
     */
    protected static boolean mInitialized = false;
    /**
     * Holds the latest login task; loginWA replaces it without cancelling a previous one, and only
     * cancelTask cancels it.
     */
    protected LoginTask mLoginTask;
    protected boolean mOnlyLoginPlatform = false;

    /**
     * Shared by both task classes, which are static and read these fields in onPostExecute.
     */
    protected static Context mContext;
    protected static WASharedPrefHelper mSharedPrefHelper;

    /**
     * FIELD_USER_ID and FIELD_TOKEN name the values read from the init.do response; FIELD_USER_ID
     * is also the refresh request key.
     */
    static final String FIELD_USER_ID = "userId";
    static final String FIELD_TOKEN = "token";
    static final String FIELD_PLATFORM = "platform";
    static final String FIELD_PLATFORM_USER_ID = "puserId";

    public void initialize(Context context) {
        if (!mInitialized) {
            // The application context outlives any Activity, so keeping it in a static field does
            // not hold a finished screen.
            mContext = context.getApplicationContext();
            mSharedPrefHelper = WASharedPrefHelper.newInstance(mContext, "wa_sdk_login_config");
            mInitialized = true;
        }
    }

    /**
     * cancel() fires onCancel on the callback and then cancels the AsyncTask, after which
     * onPostExecute delivers nothing; the field is cleared either way.
     */
    protected void cancelTask() {
        if (null != mLoginTask && !mLoginTask.isCancelled()) {
            mLoginTask.cancel();
        }
        mLoginTask = null;
    }

    public void loginWA(String waUserId, String waToken, String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String gameServer) {
        mLoginTask = new LoginTask(callback);
        // Passes six values in the order doInBackground reads them; empty platform values become
        // "" so "null" never enters the sign string or request.
        mLoginTask.execute(waUserId, waToken, platform, StringUtil.isEmpty(platformUserId) ? "" : platformUserId, StringUtil.isEmpty(platformToken) ? "" : platformToken, gameServer);
    }

    public void refreshToken(WACallback<WALoginResult> callback) {
        // A null helper means initialize has not run.
        if (mSharedPrefHelper == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "SDK uninitialized error.", null, null);
            }
            return;
        }

        // Both values default to "" when nothing is stored, and the request is still sent with
        // them.
        String userId = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
        String token = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
        new RefreshWATokenTask(callback).execute(userId, token);
    }

    public void logout() {
        // Clears the session in WASdkProperties, then the stored credentials;
        // "wa_sdk_login_cached_type" is not removed, so the last login type survives logout.
        WASdkProperties.getInstance().logout();
        if (mSharedPrefHelper != null) {
            mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
            mSharedPrefHelper.remove("wa_sdk_login_wa_token");
            mSharedPrefHelper.remove("wa_sdk_login_platform_user_id");
            mSharedPrefHelper.remove("wa_sdk_login_platform_token");
            mSharedPrefHelper.remove("wa_sdk_login_platform");
            mSharedPrefHelper.remove("wa_sdk_login_flow");
        }
    }

    /**
     * Background login request whose result is applied and reported on the main thread in
     * onPostExecute.
     */
    protected static class LoginTask extends AsyncTask<String, Integer, WALoginResult> {
        private WACallback<WALoginResult> mmCallback;

        public LoginTask(WACallback<WALoginResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            WALoginResult loginResult = new WALoginResult();

            if (params == null || params.length < 2) {
                loginResult.setCode(WACallback.CODE_ERROR);
                loginResult.setMessage("Parameters error");
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Parameters error");
                return loginResult;
            }

            String waUserId = params[0];
            String waToken = params[1];
            String platform = params[2];
            String channel = WASdkProperties.getInstance().getChannel();
            String platformUserId = "";
            // Values past the third are optional; a missing one stays an empty string.
            if (params.length > 3) {
                platformUserId = params[3];
            }
            String platformToken = "";
            if (params.length > 4) {
                platformToken = params[4];
            }
            String gameServer = "";
            if (params.length > 5) {
                // A null or empty game server is sent as an empty extInfo.
                if (StringUtil.isEmpty(params[5])) {
                    gameServer = "";
                } else {
                    gameServer = params[5];
                }
            }

            // The sign input order is appId, appKey, flow type, SDK version, clientId, platform,
            // platformToken, then token and userId only when both are set, then channel when set;
            // the server check depends on this exact order. Example: with waUserId "u1", waToken
            // "t1" and no channel the string ends "...t1u1", but if either is empty neither is
            // appended. platformUserId is not signed.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getLoginFlowType())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(platform)
                    .append(platformToken);
            if (!StringUtil.isEmpty(waUserId) && !StringUtil.isEmpty(waToken)) {
                stringBuilder.append(waToken)
                        .append(waUserId);
            }
            if (!StringUtil.isEmpty(channel)) {
                stringBuilder.append(channel);
            }
            // If MD5 is unavailable the sign stays null and the request is still sent with that
            // value.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkLogin--sign:" + sign);

            // The TreeMap sends parameters sorted by key; userId, ghwToken and cpsChannel are
            // added under the same conditions that put them into the sign.
            SortedMap<String, Object> paramsMap = new TreeMap<String, Object>();
            paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramsMap.put("os", WASdkProperties.getInstance().getOS());
            paramsMap.put("sdkVer", WASdkVersion.SDK_VER);
            paramsMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
            paramsMap.put("platform", platform);
            paramsMap.put(FIELD_PLATFORM_USER_ID, platformUserId);
            paramsMap.put("accessToken", platformToken);

            if (!StringUtil.isEmpty(waUserId) && !StringUtil.isEmpty(waToken)) {
                paramsMap.put("userId", waUserId);
                paramsMap.put("ghwToken", waToken);
            }
            if (!StringUtil.isEmpty(channel)) {
                paramsMap.put("cpsChannel", channel);
            }
            paramsMap.put("extInfo", gameServer);
            paramsMap.put("osign", sign);
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/init.do", paramsMap);
                String responseData = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkLogin--response data:" + responseData);

                // Success needs both HTTP status 200 and a JSON "code" of 200; the result carries
                // the JSON code, which is what onPostExecute switches on.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String tipMsg = jsonObject.optString("msg");
                    loginResult.setCode(code);
                    if (HttpURLConnection.HTTP_OK == code) {
                        // Get login data success
                        loginResult.setMessage(StringUtil.isEmpty(tipMsg) ? "Get data success" : tipMsg);
                        // WA user id and token come from the response, while the platform values
                        // are echoed from the request.
                        loginResult.setUserId(jsonObject.optString(FIELD_USER_ID));
                        loginResult.setToken(jsonObject.optString(FIELD_TOKEN));
                        loginResult.setPlatformUserId(platformUserId);
                        loginResult.setPlatformToken(platformToken);
                        loginResult.setPlatform(platform);
                    } else {
                        // login failed, error code
                        loginResult.setMessage(StringUtil.isEmpty(tipMsg) ? "Http request error: " + code : tipMsg);
                    }
                } else {
                    // A non-200 HTTP response is still parsed as JSON; a body that is not JSON
                    // throws and ends up in the catch below.
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String tipMsg = jsonObject.optString("msg");
                    loginResult.setCode(code);
                    loginResult.setMessage(StringUtil.isEmpty(tipMsg) ? "http request error: " + code : tipMsg);
                }
            } catch (Exception e) {
                // Network, HTTP and JSON failures all become CODE_ERROR with the exception text as
                // message.
                loginResult.setCode(WACallback.CODE_ERROR);
                loginResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }

            return loginResult;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            // A cancelled task reports nothing here because cancel() has already called onCancel.
            if (!isCancelled()) {
                switch (result.getCode()) {
                    case HttpURLConnection.HTTP_OK:
                        // Login success!
                        // Save login success data:
                        // userId(wa user id)
                        // token
                        // platform(the platform user login, e.g. facebook / vk)
                        // platformUserId
                        // platformToken
                        String platform = result.getPlatform();
                        // Uses the static helper, so initialize must have run before the task
                        // finishes.
                        mSharedPrefHelper.saveString("wa_sdk_login_platform", platform);
                        mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", result.getUserId());
                        mSharedPrefHelper.saveString("wa_sdk_login_wa_token", result.getToken());

                        // For a WINGA login the platform credentials stored are the WA user id and
                        // token themselves.
                        if ("WINGA".equals(platform)) {
                            mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", result.getUserId());
                            mSharedPrefHelper.saveString("wa_sdk_login_platform_token", result.getToken());
                        } else {
                            mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", result.getPlatformUserId());
                            mSharedPrefHelper.saveString("wa_sdk_login_platform_token", result.getPlatformToken());
                        }

                        // Save login type
                        mSharedPrefHelper.saveString("wa_sdk_login_cached_type", platform);

                        // Runs after storage so later SDK calls see the new user, then the
                        // ghw_login event is tracked.
                        WASdkProperties.getInstance().setUserId(result.getUserId());

                        WAEvent.Builder builder = new WAEvent.Builder();
                        builder.setDefaultEventName("ghw_login");
                        builder.build().track(mContext);

                        if (mmCallback != null) {
                            // The caller is notified before the web pay reporter is initialized
                            // and asked to report.
                            mmCallback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                        }
                        WAWebPayReporter.getInstance().initialize(mContext);
                        WAWebPayReporter.getInstance().doReportAction();

                        break;
                    // Any code other than 200, including CODE_ERROR from a failed request, goes to
                    // onError.
                    default:
                        if (mmCallback != null) {
                            mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                        }
                        break;
                }
            }
        }

        /**
         * Notifies onCancel first, then cancels with interruption allowed so the blocking request
         * in doInBackground can be interrupted.
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return this.cancel(true);
        }
    }

    /**
     * Background token refresh for the stored WA user; its result is checked against the current
     * user on the main thread.
     */
    protected static class RefreshWATokenTask extends AsyncTask<String, Integer, WALoginResult> {
        private WACallback<WALoginResult> mmCallback;

        public RefreshWATokenTask(WACallback<WALoginResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            WALoginResult result = new WALoginResult();

            // refreshToken always passes exactly two values, user id then token.
            if (params == null || params.length < 2) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage("Parameters error");
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Parameters error");
                return result;
            }

            String userId = params[0];
            String token = params[1];

            // The refresh sign is appId, appKey, SDK version, clientId, token, userId, with no
            // flow type, platform or channel, unlike the login sign.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(token)
                    .append(userId);
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(stringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkLogin--sign:" + sign);

            SortedMap<String, Object> paramsMap = new TreeMap<String, Object>();
            paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramsMap.put("os", WASdkProperties.getInstance().getOS());
            paramsMap.put("sdkVer", WASdkVersion.SDK_VER);
            paramsMap.put(WALogin.FIELD_USER_ID, userId);
            paramsMap.put("ghwToken", token);
            paramsMap.put("osign", sign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/refresh_token.do", paramsMap);
                String responseData = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkLogin--response data:" + responseData);

                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String tipMsg = jsonObject.optString("msg");
                    result.setCode(code);
                    // The requested user id is kept so onPostExecute can compare it with whoever
                    // is logged in when the response arrives.
                    result.setUserId(userId);
                    if (HttpURLConnection.HTTP_OK == code) {
                        // Refresh token success
                        result.setMessage(StringUtil.isEmpty(tipMsg) ? "Refresh token success" : tipMsg);
                        // The new token is read from "ghwToken", not from the "token" key used by
                        // login.
                        result.setToken(jsonObject.optString("ghwToken"));
                    } else {
                        result.setMessage(StringUtil.isEmpty(tipMsg) ? "Refresh token error: " + code : tipMsg);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String tipMsg = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setMessage(StringUtil.isEmpty(tipMsg) ? "Refresh token error: " + code : tipMsg);
                }
            } catch (Exception e) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--Refresh token error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                switch (result.getCode()) {
                    case HttpURLConnection.HTTP_OK:
                        // Refresh success, save the new token if the user is unchanged
                        if ((WASdkProperties.getInstance().getUserId().equals(result.getUserId()))) {
                            mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", result.getUserId());
                            mSharedPrefHelper.saveString("wa_sdk_login_wa_token", result.getToken());
                            if (mmCallback != null) {
                                mmCallback.onSuccess(HttpURLConnection.HTTP_OK, result.getMessage(), result);
                            }
                        } else {
                            if (mmCallback != null) {
                                mmCallback.onError(WACallback.CODE_ERROR, "Refresh token error: userId changed", null, null);
                            }
                        }

                        break;
                    default:
                        if (mmCallback != null) {
                            mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                        }
                        break;
                }
            }
        }

        /**
         * Same cancellation order as LoginTask: onCancel first, then cancel(true).
         */
        public boolean cancel() {
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
            return this.cancel(true);
        }
    }
}
