/*
 * Logs users in through the SDK and tracks which login platforms the server has switched on.
 * initialize starts a background login-type query before calling the parent initialize; that task
 * signs and posts a request to the login_way endpoint, and on a 200 result rebuilds the platform
 * map read by getLoginTypeData and isLoginPlatformOn. login reads the optional params JSON to
 * choose guest or app-self login. It then either shows a login dialog (CN SDK type with no token)
 * or calls loginWA with cached WA credentials when the cached platform matches. One shared
 * instance is created lazily under a class lock.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WASdkLogin extends WALogin {

    /**
     * Single shared instance, created on first use inside the class lock in getInstance.
     */
    private static WASdkLogin mInstance = null;
    /**
     * Most recent login-type query, kept so that a new query can cancel one still running.
     */
    private LoginTypeTask mLoginTypeTask = null;
    /**
     * Server-enabled login types keyed by platform name, written on the main thread in
     * onPostExecute. Until a query succeeds it is empty, so isLoginPlatformOn returns false for
     * every platform.
     */
    private final Map<String, WASdkLoginType> mLoginTypeMap = new HashMap<>();

    public static WASdkLogin getInstance() {
        // Locking on the class object means concurrent first calls still create only one instance.
        synchronized(WASdkLogin.class) {
            if(null == mInstance) {
                mInstance = new WASdkLogin();
            }
            return mInstance;
        }
    }
    @Override
    public void initialize(Context context) {
        // The query starts only while mInitialized is false and passes a null callback, so its
        // result only refreshes the platform map.
        if(!mInitialized) {
            queryLoginType(null);
        }

        super.initialize(context);
    }

    /**
     * Sdk Login
     * @param context activity
     * @param callback login callback
     * @param params ext info json, may carry app self login info
     */
    public void login(Activity context ,final WACallback<WALoginResult> callback, String params) {
        // Without initialization the callback gets CODE_ERROR and no login is attempted; a null
        // callback leaves only the log line.
        if(!mInitialized) {
            LogUtil.e(WASdkConstants.TAG, "WASdkUser--Sdk uninitialized!");
            if(null != callback) {
                callback.onError(WACallback.CODE_ERROR,
                        "Sdk uninitialized", null, null);
            }
            return;
        }

        // Defaults give a guest login with empty platform credentials, with the raw params passed
        // on unchanged as extInfo.
        String loginType = "GUEST";
        String platformUserId = "";
        String platformToken = "";
        String extInfo = params;

        if(!StringUtil.isEmpty(params)) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                // Only appSelfLogin true switches to APPSELF; for example
                // {"appSelfLogin":true,"appUserId":"u1","appToken":"t"} gives user u1, token t and
                // extInfo "", because optString returns "" for a missing key.
                if(paramsObj.optBoolean("appSelfLogin")) {
                    loginType = "APPSELF";
                    platformUserId = paramsObj.optString("appUserId");
                    platformToken = paramsObj.optString("appToken");
                    extInfo = paramsObj.optString("extInfo");
                }
            } catch (JSONException e) {
                LogUtil.e(WASdkConstants.TAG, "" + LogUtil.getStackTrace(e));
            }
        }

        // default sdk login with login window
        if(WASdkProperties.getInstance().getSDKType() == WAConstants.WA_SDK_TYPE_CN && StringUtil.isEmpty(platformToken)) {

            boolean enableCache = false;
            String logExtInfo = null;

            // The params are parsed a second time for enableCache and extInfo; the dialog gets
            // this extInfo, not the value chosen above.
            if(!StringUtil.isEmpty(params)) {
                try {
                    JSONObject paramsObj = new JSONObject(params);
                    enableCache = paramsObj.optBoolean("enableCache");
                    logExtInfo = paramsObj.optString("extInfo");
                } catch (JSONException e) {
                    LogUtil.e(WASdkConstants.TAG, "" + LogUtil.getStackTrace(e));
                }
            }
            WAUserDialog dlg = new WAUserDialog(context, enableCache, logExtInfo, callback);
            dlg.show();
        } else {
            // just login WA
            String waUserId = "";
            String waToken = "";

            // Cached WA credentials are reused only if the saved platform equals this loginType.
            // For example, saved GUEST and now APPSELF clears both keys, and loginWA receives ""
            // for id and token.
            String oldPlatform = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
            if(loginType.equals(oldPlatform)) {
                waUserId = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
                waToken = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
            } else {
                mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
                mSharedPrefHelper.remove("wa_sdk_login_wa_token");
            }
            loginWA(waUserId,waToken ,loginType, platformUserId ,platformToken, callback, extInfo);
        }
    }

    /**
     * Removes only the cached login type; the saved WA user id and token stay.
     */
    public void clearLoginCache() {
        if(null != mSharedPrefHelper) {
            mSharedPrefHelper.remove("wa_sdk_login_cached_type");
        }
    }

    public void queryLoginType(WACallback<WASdkLoginTypeResult> callback) {
        // A still-running earlier query is cancelled, so its callback receives onCancel instead of
        // a result.
        if(null != mLoginTypeTask && !mLoginTypeTask.isCancelled()) {
            mLoginTypeTask.cancel(true);
        }
        mLoginTypeTask = new LoginTypeTask(callback);
        mLoginTypeTask.execute();
    }

    public Collection<WASdkLoginType> getLoginTypeData() {
        return mLoginTypeMap.values();
    }

    public boolean isLoginPlatformOn(String platform) {
        return mLoginTypeMap.containsKey(platform);
    }

    /**
     * A null collection leaves the current map as it is; otherwise the map is rebuilt, and a later
     * entry with the same platform replaces an earlier one.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> data) {
        if(null != data) {
            mLoginTypeMap.clear();
            for(WASdkLoginType loginType : data) {
                mLoginTypeMap.put(loginType.getPlatform(), loginType);
            }
        }
    }


    /**
     * Runs the login-type request off the main thread. doInBackground catches every exception and
     * always returns a result, which onPostExecute or onCancelled then handles on the main thread.
     */
    private class LoginTypeTask extends AsyncTask<String, Integer, WASdkLoginTypeResult> {

        private WACallback<WASdkLoginTypeResult> mmCallback;

        public LoginTypeTask(WACallback<WASdkLoginTypeResult> callback) {
            this.mmCallback = callback;
        }

        @Override
        protected WASdkLoginTypeResult doInBackground(String... strings) {
            WASdkLoginTypeResult loginTypeResult = new WASdkLoginTypeResult();

            StringBuilder signStrBuilder = new StringBuilder();
            // The signature input is appId, appKey, SDK version and clientId joined with no
            // separators, hashed to MD5 hex as osign; the app key itself is not sent.
            signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId());

            String osign = null;
            try {
                osign = WAUtil.getMD5Hex(signStrBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin type--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "WASdkLogin type--sign:" + osign);
            // make request params
            SortedMap<String, Object> params = new TreeMap<>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("osign", osign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/login_way.do", params);

                String respData = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkLogin type--response data:" + respData);

                // request success
                if(HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject resJson = new JSONObject(respData);
                    int code = resJson.optInt("code");

                    String msg = resJson.optString("msg");

                    loginTypeResult.setCode(code);
                    // response 200 success
                    if(HttpURLConnection.HTTP_OK == code) {
                        loginTypeResult.setMessage((!StringUtil.isEmpty(msg)) ? msg:"Get data success");
                        loginTypeResult.setSize(resJson.optInt("size", 0));
                        JSONArray resArray = resJson.optJSONArray("data");
                        if(null != resArray) {
                            // Entries that are not objects or have an empty platform are skipped;
                            // the rest are added with their logo URL.
                            for(int i = 0; i < resArray.length(); i++) {
                                JSONObject resObj = resArray.optJSONObject(i);
                                if(null != resObj) {
                                    String platform = resObj.optString("platform");
                                    if(!StringUtil.isEmpty(platform)) {
                                        WASdkLoginType loginType = new WASdkLoginType(platform, resObj.optString("logoUrl"));
                                        loginTypeResult.addData(loginType);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        loginTypeResult.setMessage((!StringUtil.isEmpty(msg)) ? msg: "Http request error: " + code);
                    }
                } else {
                    // On a non-200 HTTP status the body is still parsed for a message, and the
                    // result code ends as CODE_ERROR.
                    JSONObject resJson = new JSONObject(respData);
                    int code = resJson.optInt("code");    // get code failed, default to error
                    String msg = resJson.optString("msg");
                    loginTypeResult.setCode(code);
                    loginTypeResult.setCode(WACallback.CODE_ERROR);
                    loginTypeResult.setMessage((!StringUtil.isEmpty(msg)) ? msg: "http request error: " + code);
                }
            } catch(Exception e) {
                // Network and JSON failures end here, with the exception text as the message.
                loginTypeResult.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin type--error: " + LogUtil.getStackTrace(e));
            }

            return loginTypeResult;
        }

        @Override
        protected void onPostExecute(WASdkLoginTypeResult waSdkLoginTypeResult) {
            super.onPostExecute(waSdkLoginTypeResult);
            if(isCancelled()) {
                if(null != mmCallback) {
                    mmCallback.onCancel();
                }
            } else {
                // Only a code of 200 refreshes the platform map; any other code goes to onError
                // along with the result.
                if(HttpURLConnection.HTTP_OK == waSdkLoginTypeResult.getCode()) {
                    updateLoginTypeData(waSdkLoginTypeResult.getData());

                    if(null != mmCallback) {
                        mmCallback.onSuccess(waSdkLoginTypeResult.getCode(), waSdkLoginTypeResult.getMessage(),
                                waSdkLoginTypeResult);
                    }
                } else {
                    if(null != mmCallback) {
                        mmCallback.onError(waSdkLoginTypeResult.getCode(), waSdkLoginTypeResult.getMessage(),
                                waSdkLoginTypeResult, null);
                    }
                }
            }
        }

        @Override
        protected void onCancelled(WASdkLoginTypeResult waSdkLoginTypeResult) {
            // A task cancelled by a newer query gets here instead of onPostExecute, so its caller
            // hears of the cancel.
            if(null != mmCallback) {
                mmCallback.onCancel();
            }
        }
    }
}
