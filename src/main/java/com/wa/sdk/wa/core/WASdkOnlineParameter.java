/*
 * Fetches client configuration from the SDK server, caches it in the shared config preferences and
 * serves it back. initialize must run first: it stores the application context and the preferences
 * helper that caching and reading depend on, then starts a background fetch; repeated calls only
 * fetch again. Each fetch, whether blocking or through an AsyncTask, signs the request, parses the
 * JSON reply and, when the server code is 200, writes every field to preferences and posts a
 * debug-mode update to the main thread. getCacheParameter rebuilds a result from those same keys,
 * so the key names used for saving and for reading must stay in step.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAConfig;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置参数管理类
 *
 */
public class WASdkOnlineParameter {
    /**
     * Created lazily under the class lock in getInstance, so the process holds one instance.
     */
    private static WASdkOnlineParameter mInstance= null;

    private Context mAppContext;
    private WASharedPrefHelper mSdkConfigSPHelper;
    /**
     * Set only at the end of the first initialize; until then getCacheParameter returns null.
     */
    private boolean mInitialized= false;
    /**
     * Bound to the main looper, so the debug-mode change made after saving runs on the UI thread
     * whichever thread did the fetch.
     */
    private Handler mHandler= new Handler(Looper.getMainLooper());

    private WASdkOnlineParameter(){

    }

    public static WASdkOnlineParameter getInstance(){
        synchronized (WASdkOnlineParameter.class){
            if(null == mInstance){
                mInstance= new WASdkOnlineParameter();
            }
            return mInstance;
        }
    }

    public void initialize(Context context){
        // A repeat call keeps the first context and helper and only starts a new fetch.
        if(mInitialized){
            loadParameterAsync(null);
            return;
        }
        mAppContext= context.getApplicationContext();
        mSdkConfigSPHelper= WASharedPrefHelper.newInstance(mAppContext, "wa_sdk_config");
        loadParameterAsync(null);

        mInitialized= true;
    }

    public void loadParameterAsync(WACallback<WAParameterResult> callback){
        // A new task is created each time because an AsyncTask instance can execute only once; a
        // null callback is allowed and simply receives no notification.
        LoadClientParameterTask task= new LoadClientParameterTask(callback);
        task.execute();
    }

    public WAParameterResult loadParameterAndWait(){
        WAParameterResult result= new WAParameterResult();
        // The signature is the MD5 hex of app id, app key, client id, OS, SDK version and channel,
        // joined in this order with no separators; the app key goes into the signature but is not
        // sent as a parameter.
        StringBuilder signStringBuilder = new StringBuilder();
        signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getOS())
                .append(WASdkVersion.SDK_VER)
                .append(WASdkProperties.getInstance().getChannel());
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(signStringBuilder.toString());
        } catch (NoSuchAlgorithmException e) {
            // If the MD5 algorithm is missing, osign stays null and the request is still sent with
            // that null value.
            e.printStackTrace();
        }
        LogUtil.d(WASdkConstants.TAG, "WASdkOnlineParameter--sign:" + osign);
        // A TreeMap keeps the request parameters sorted by key name.
        SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
        requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("sdkVer", WASdkVersion.SDK_VER);
        requestParams.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        requestParams.put("osign", osign);
        try {
            // Blocks on the network; the config path is appended to the configured base URL.
            HttpResult<String> httpResult= HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl()+"/v1/config/client.do", requestParams);
            String responseData= httpResult.getResponseData();
            LogUtil.d(WASdkConstants.TAG, "WASdkOnlineParameter--response data:" + responseData);
            // The result code is taken from the body only on HTTP 200, and the payload fields
            // below are read only when that body's own code is also 200.
            if(200 == httpResult.getResponseCode()){
                JSONObject jsonObject= new JSONObject(responseData);
                int code= jsonObject.optInt("code");
                result.setCode(code);
                result.setMessage(jsonObject.optString("msg"));
                if(200 == code){
                    result.setFbSecretKey(jsonObject.optString("fbSecretKey"));

                    result.setAfadAppKey(jsonObject.optString("afadAppKey"));
                    result.setAfadChannelId(jsonObject.optString("afadChannelId"));
                    result.setRycadChannelId(jsonObject.optString("rycadChannelId"));
                    result.setEnableExtend(jsonObject.optBoolean("enableExtend", true));
                    result.setEnableHotPatch(jsonObject.optBoolean("enableHotPatch", true));
                    result.setReorderLimitTime(jsonObject.optInt("reorderLimitTime", WAConfig.PAY_REORDER_DELAY_DEFAULT));
                    result.setPaymentReportTime(jsonObject.optInt("paymentReportTime", WAConfig.PAYMENT_REPORT_TIME));
                    // The server sends the heartbeat in seconds and the result holds milliseconds,
                    // so the default of 90 becomes 90000.
                    int heartBeatTimeSecond= jsonObject.optInt("heartbeatIntervalTime", 90);
                    result.setHeartBeatTime(heartBeatTimeSecond*1000);
                    result.setCpsDownloadUrl(jsonObject.optString("cpsDownloadUrl"));
                    result.setEnableNewAccount(jsonObject.optInt("enableNewAccount",1));
                    result.setEnableChangeAccount(jsonObject.optInt("enableChangeAccount",1));
                    result.setIsTestDevice(jsonObject.optInt("isTestDevice",0));

                    // Caching happens only on full success, so a failed fetch leaves the previous
                    // cached values in place; this step needs initialize to have set the
                    // preferences helper.
                    saveDataToCache(result);
                }
            }else{
                JSONObject jsonObject= new JSONObject(responseData);
                int code= jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                // Any non-200 HTTP status is reported as 400, with the server's own code and
                // message folded into the text; for example, body code 500 with msg "x" gives
                // "Http request error: 500--x".
                result.setCode(400);
                result.setMessage("Http request error: "+code+"--"+message);
            }
        } catch (IOException | JSONException e) {
            // A network failure, or a body that is not JSON, also ends as code 400 with the
            // exception text as the message.
            result.setCode(400);
            result.setMessage(e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public String getCachedCpsDownloadUrl(){
        // Returns an empty string before initialize instead of failing; the URL is stored per
        // channel, so a different channel reads a different key.
        if(null == mSdkConfigSPHelper) return "";
        return mSdkConfigSPHelper.getString("wa_sdk_cps_download_url_"+WASdkProperties.getInstance().getChannel(), "");
    }

    public WAParameterResult getCacheParameter(){
        if(!mInitialized){
            return null;
        }
        WAParameterResult result= new WAParameterResult();
        result.setFbSecretKey(mSdkConfigSPHelper.getString("wa_sdk_fb_secret_key", ""));
        result.setEnableExtend(mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true));
        // Cache defaults differ from the network defaults: a missing order delay or report time
        // reads as 0 here, and the heartbeat is already stored in milliseconds.
        result.setReorderLimitTime(mSdkConfigSPHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(mSdkConfigSPHelper.getInt("wa_sdk_payment_report_time", 0));
        result.setHeartBeatTime(mSdkConfigSPHelper.getInt("wa_sdk_track_heartbeat_time", WASdkConstants.WA_SDK_TRACK_HEARTBEAT_INTERVAL));
        result.setCpsDownloadUrl(mSdkConfigSPHelper.getString("wa_sdk_cps_download_url_"+WASdkProperties.getInstance().getChannel(), ""));
        result.setEnableNewAccount(mSdkConfigSPHelper.getInt("wa_sdk_am_new_account_switch",1));
        result.setEnableChangeAccount(mSdkConfigSPHelper.getInt("wa_sdk_am_change_account_switch",1));
        result.setIsTestDevice(mSdkConfigSPHelper.getInt("wa_sdk_is_test_device",0));
        return result;
    }

    private void saveDataToCache(final WAParameterResult result){
        mSdkConfigSPHelper.saveString("wa_sdk_fb_secret_key", result.getFbSecretKey());
        mSdkConfigSPHelper.saveBoolean("wa_sdk_enable_extend", result.isEnableExtend());
        mSdkConfigSPHelper.saveBoolean("wa_sdk_enable_patch", result.isEnableHotPatch());
        mSdkConfigSPHelper.saveInt("wa_sdk_pay_order_delay", result.getReorderLimitTime());
        mSdkConfigSPHelper.saveInt("wa_sdk_payment_report_time", result.getPaymentReportTime());
        mSdkConfigSPHelper.saveInt("wa_sdk_track_heartbeat_time", result.getHeartBeatTime());
        mSdkConfigSPHelper.saveString("wa_sdk_cps_download_url_"+WASdkProperties.getInstance().getChannel(), result.getCpsDownloadUrl());
        mSdkConfigSPHelper.saveInt("wa_sdk_am_new_account_switch",result.getEnableNewAccount());
        mSdkConfigSPHelper.saveInt("wa_sdk_am_change_account_switch",result.getEnableChangeAccount());
        mSdkConfigSPHelper.saveInt("wa_sdk_is_test_device",result.getIsTestDevice());
        // Posted to the main thread. When the app has not turned on debug mode itself, a
        // test-device flag of 1 turns debug mode on and any other value turns it off, and this
        // happens on every successful fetch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //不是debug且后台配置为测试环境
                if(!WASdkProperties.getInstance().isDebugMode()){
                    WACoreProxy.setDebugMode(result.getIsTestDevice() == 1);
                }
            }
        });
    }

    /**
     * Runs loadParameterAndWait on a background thread and reports the outcome to the callback on
     * the main thread.
     */
    private class LoadClientParameterTask extends AsyncTask<String, Integer, WAParameterResult>{
        private WACallback<WAParameterResult> mmCallback;
        public LoadClientParameterTask(WACallback<WAParameterResult> callback) {
            mmCallback= callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAParameterResult doInBackground(String... params) {
            return loadParameterAndWait();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(null != mmCallback){
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAParameterResult result) {
            super.onPostExecute(result);
            // A cancelled task reports through onCancelled instead, so the callback gets only one
            // notification.
            if(isCancelled()) {
                return;
            }
            // Code 200 goes to onSuccess; every other code, including the 400 set for HTTP and
            // parsing failures, goes to onError with a null exception.
            switch (result.getCode()){
                case 200:
                    if(null != mmCallback){
                        mmCallback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                    break;
                default:
                    if(null != mmCallback){
                        mmCallback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                    break;
            }
        }
    }
}
