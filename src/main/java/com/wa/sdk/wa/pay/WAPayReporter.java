/*
 * Reports purchase results to the SDK server and keeps unreported orders so they can be sent
 * again. reportPurchase signs the order fields with MD5 and posts them on an AsyncTask, then
 * passes the outcome to registered observers and to the caller's callback. Orders that cannot be
 * sent are held in an in-memory map keyed by order id and, unless their status is 1, in a
 * SharedPreferences file. initialize reloads that file on a background thread and re-reports each
 * entry. Resends also come from delayed handler messages posted by retryReport and from the
 * network observer when connectivity returns. initialize must run before reportPurchase, which
 * otherwise throws.
 */
package com.wa.sdk.wa.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPayReporter {
    /**
     * Name of the SharedPreferences file used as the disk cache; each entry maps an order id to
     * the order's JSON.
     */
    private static final String SHARE_PREF_IAB_REPORT_CACHE = "wa_iab_report_cache";

    private static WAPayReporter mInstance = null;

    private WASharedPrefHelper mSharedPrefHelper;
    private Context mAppContext;
    private final WAPayReportObservable mPayReportObservable;
    /**
     * Orders awaiting a successful report, keyed by order id; the handler and the network observer
     * read it to decide what to resend, and writes synchronize on the map itself.
     */
    private final Map<String, WAPayReportBean> mReportData;
    /**
     * Created with Handler's no-argument constructor, so it runs its messages on the Looper of the
     * thread that builds the reporter, which must have one.
     */
    private final ReportHandler mReportHandler;

    /**
     * Stays false until initialize runs; reportPurchase refuses to work while it is false because
     * the disk cache and context do not exist yet.
     */
    private boolean mInitialized = false;

    public WAPayReporter() {
        mPayReportObservable = new WAPayReportObservable();
        mReportData = new HashMap<>();
        mReportHandler = new ReportHandler();
    }

    /**
     * Lazily creates one shared reporter under a class lock, so concurrent first calls still get
     * the same instance.
     */
    public static WAPayReporter getInstance() {
        synchronized (WAPayReporter.class) {
            if (null == mInstance) {
                mInstance = new WAPayReporter();
            }

            return mInstance;
        }
    }

    /**
     * Only the first call has any effect; later calls, even with another context, are ignored. The
     * application context is kept so the reporter does not hold an Activity.
     */
    public void initialize(Context context) {
        if (!this.mInitialized) {
            this.mAppContext = context.getApplicationContext();
            WANetworkManager.getInstance().registerNetworkObserver(this.mNetworkObserver);
            mSharedPrefHelper = WASharedPrefHelper.newInstance(mAppContext, SHARE_PREF_IAB_REPORT_CACHE);
            // Must be set before the disk cache loads, since the loader thread calls
            // reportPurchase, which throws while this flag is false.
            mInitialized = true;
            // 加载缓存池的订单，并进行访问接口
            loadDiskCacheAsync();
        }
    }

    /**
     * Sends one order report, or caches it when offline. repeat becomes the retry flag passed to
     * observers on failure. When offline, the callback gets error 400 at once, and the order is
     * stored in memory and on disk for a later resend.
     */
    public void reportPurchase(final WAPayReportBean result, boolean repeat, WACallback<WAPayReportResult> callback) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        // Keeps the retry delay already reached for this order, so a new bean with the same order
        // id continues the getDuration backoff instead of starting over.
        if (mReportData.containsKey(result.getOrderId())) {
            WAPayReportBean old = mReportData.get(result.getOrderId());
            if (null != old) {
                result.setDuration(old.getDuration());
            }
        }

        if (WANetworkManager.getInstance().isNetworkConnected()) {
            new IabReportTask(result, repeat, callback).execute();
        } else {
            LogUtil.w(WASdkConstants.TAG, "Network unavailable");
            saveToMemoryCache(result);
            saveToDiskCache(result);
            if (null != callback) {
                callback.onError(400, "Pay report error, no network found", null, null);
            }
        }
    }

    /**
     * Schedules one delayed resend for the order after its current duration in milliseconds; if a
     * message for this order id is already queued, nothing is added. The resend only happens if
     * the order is still in the memory cache when the message fires.
     */
    public void retryReport(final WAPayReportBean result) {
        synchronized (mReportHandler) {
            if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, result.getOrderId())) {
                mReportHandler.sendMessageDelayed(
                        mReportHandler.obtainMessage(ReportHandler.MSG_REPORT_ACTION, result.getOrderId())
                        , result.getDuration());
            }
        }
    }

    /**
     * Removes any queued resend for the order id; with none queued it does nothing.
     */
    public void cancelRetryIfNeeded(final String orderId) {
        synchronized (mReportHandler) {
            if (mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, orderId)) {
                mReportHandler.removeMessages(ReportHandler.MSG_REPORT_ACTION, orderId);
            }
        }
    }

    public void saveToMemoryCache(final WAPayReportBean result) {
        synchronized (mReportData) {
            mReportData.put(result.getOrderId(), result);
        }
    }

    /**
     * Removing an order here also makes any queued resend for it do nothing when it fires.
     */
    public void deleteFromMemoryCache(final String orderId) {
        synchronized (mReportData) {
            if (mReportData.containsKey(orderId)) {
                mReportData.remove(orderId);
            }
        }
    }

    public void saveToDiskCache(final WAPayReportBean result) {
        // 订单状态为 1 时不保存
        if (1 != result.getOrderStatus()) {
            // Overwrites any earlier entry under the same order id, so the file keeps only the
            // latest JSON for each order.
            mSharedPrefHelper.saveString(result.getOrderId(), result.toJSON());
        }
    }

    /**
     * Only the disk entry is removed; a copy still in the memory cache can be resent by the
     * handler or the network observer.
     */
    public void deleteFromDiskCache(final String orderId) {
        mSharedPrefHelper.remove(orderId);
    }

    /**
     * Adds the observer only if it is absent, so registering twice still gives one notification
     * per report.
     */
    public void registerReportObserver(WAPayReportObserver observer) {
        synchronized (mPayReportObservable) {
            if (!mPayReportObservable.containsObserver(observer)) {
                mPayReportObservable.registerObserver(observer);
            }
        }
    }

    public void unregisterReportObserver(WAPayReportObserver observer) {
        synchronized (mPayReportObservable) {
            if (mPayReportObservable.containsObserver(observer)) {
                mPayReportObservable.unregisterObserver(observer);
            }
        }
    }

    /**
     * Next retry delay in milliseconds from the current one. Below 60000, including 0 or a
     * negative value, it gives 60000. From 60000 up to 299999 it gives 300000. From 300000 up to
     * 1799999 it adds 300000, e.g. 300000 becomes 600000 and 1500000 becomes 1800000. At 1800000
     * or more it gives 1800000.
     */
    public static long getDuration(long currentDuration) {
        if (currentDuration >= 60000L
                && currentDuration < 300000L) {
            return 300000L;
        } else if (currentDuration >= 300000L
                && currentDuration < 1800000L) {
            return currentDuration + 300000L;
        } else if (currentDuration >= 1800000L) {
            return 1800000L;
        }

        return 60000L;
    }

    /**
     * Runs on its own thread so reading the whole preference file and parsing JSON stay off the
     * caller's thread. Entries with empty text, or for which fromJSON returns null, are skipped.
     * The rest go into the memory cache and are reported again with repeat set and no callback.
     */
    private void loadDiskCacheAsync() {
        Thread loadCacheAsyncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> saveData = (Map<String, String>) mSharedPrefHelper.getAll();
                Set<String> keys = saveData.keySet();
                for (String key : keys) {
                    String value = saveData.get(key);
                    if (!StringUtil.isEmpty(value)) {
                        final WAPayReportBean result = WAPayReportBean.fromJSON(value);
                        if (null != result) {
                            saveToMemoryCache(result);
                            reportPurchase(result, true, null);
                        }
                    }
                }
            }

        });

        loadCacheAsyncThread.start();
    }

    /**
     * As a field initializer, it already exists when initialize registers it. On reconnect it
     * resends every cached order that has no resend message queued, so orders waiting out a
     * backoff delay are left to their handler message.
     */
    private WANetworkObserver mNetworkObserver = new WANetworkObserver() {

        @Override
        public void onNetworkStateChanged(boolean connected,
                                          NetworkInfo networkInfo, NetworkInfo lastNetworkInfo) {
            if (connected && !mReportData.isEmpty()) {
                synchronized (mReportData) {
                    Set<String> orderIds = mReportData.keySet();
                    for (String orderId : orderIds) {
                        if (!mReportHandler.hasMessages(ReportHandler.MSG_REPORT_ACTION, orderId)) {
                            reportPurchase(mReportData.get(orderId), true, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Performs one report: the signature and HTTP post run in doInBackground, and the outcome is
     * delivered in onPostExecute. Each exception and each non-200 HTTP reply yields a result with
     * code 400 and the bean's own order status instead of throwing.
     */
    private class IabReportTask extends AsyncTask<Void, Integer, WAPayReportResult> {
        private WAPayReportBean mmReportBean;
        private boolean mmRetry = true;
        private WACallback<WAPayReportResult> mmCallback;

        public IabReportTask(final WAPayReportBean result,
                             boolean retry, WACallback<WAPayReportResult> callback) {
            this.mmReportBean = result;
            this.mmRetry = retry;
            mmCallback = callback;
        }

        @Override
        protected WAPayReportResult doInBackground(Void... params) {
            WAPayReportResult result = new WAPayReportResult();

            // Empty platform fields become an empty string, so the signature and the trxId and
            // trxToken parameters use the same text.
            String platformOrderId = StringUtil.isEmpty(mmReportBean.getPlatformOrderId())
                    ? "" : mmReportBean.getPlatformOrderId();
            String platformPayToken = StringUtil.isEmpty(mmReportBean.getPlatformPayToken())
                    ? "" : mmReportBean.getPlatformPayToken();
            String extVerifyInfo = mmReportBean.getExtra("extVerifyInfo") == null
                    ? "" : String.valueOf(mmReportBean.getExtra("extVerifyInfo"));

            // The signature input is these values joined with no separators in this fixed order,
            // including the app key, which is not sent as a parameter. Adding, dropping or
            // reordering any of them changes osign.
            StringBuilder signSb = new StringBuilder();
            signSb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(mmReportBean.getPlatform())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmReportBean.getOrderId())
                    .append(extVerifyInfo)
                    .append(mmReportBean.getPriceAmountMicros())
                    .append(WASdkVersion.SDK_VER)
                    .append(mmReportBean.getServerId())
                    .append(mmReportBean.getGameUserId())
                    .append(mmReportBean.getOrderStatus())
                    .append(platformOrderId)
                    .append(platformPayToken)
                    .append(mmReportBean.getUserId());
            String osign = null;
            try {
                // The MD5 hex of the joined string becomes the osign parameter; if MD5 is
                // unavailable, the task returns before any request is made.
                osign = WAUtil.getMD5Hex(signSb.toString());
            } catch (NoSuchAlgorithmException nsae) {
                result.setCode(400);
                result.setOrderStatus(mmReportBean.getOrderStatus());
                result.setMessage(
                        "Report purchase request sign error:" + LogUtil.getStackTrace(nsae));
                LogUtil.e(WASdkConstants.TAG,
                        "Report purchase request sign error:" + LogUtil.getStackTrace(nsae));
                return result;
            }

            Map<String, Object> reqParams = new HashMap<>();
            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("sdkVer", WASdkVersion.SDK_VER);
            reqParams.put("os", WASdkProperties.getInstance().getOS());
            reqParams.put("channel", mmReportBean.getPlatform());
            reqParams.put("gameUserId", mmReportBean.getGameUserId());
            reqParams.put("userId", mmReportBean.getUserId());
            reqParams.put("serverId", mmReportBean.getServerId());
            reqParams.put("payAmountMicros", mmReportBean.getPriceAmountMicros());
            reqParams.put("orderId", mmReportBean.getOrderId());
            reqParams.put("trxId", platformOrderId);
            reqParams.put("trxToken", platformPayToken);
            reqParams.put("extVerifyInfo", extVerifyInfo);
            reqParams.put("status", mmReportBean.getOrderStatus());
            reqParams.put("osign", osign);

            try {
                String reqUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/pay_result.do";
                HttpResult<String> httpResponse = HttpRequest.httpPostRequest(
                        WASdkConstants.TAG, reqUrl, reqParams);
                String jsonStr = httpResponse.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "Report purchase，response data：" + jsonStr);

                // On HTTP 200 the body's own code, msg and status become the result. The report
                // therefore counts as a success only when that body code is 200, and the server's
                // status replaces the order status.
                if (200 == httpResponse.getResponseCode()) {
                    JSONObject payInfoObj = new JSONObject(jsonStr);
                    int code = payInfoObj.optInt("code");
                    String message = payInfoObj.optString("msg");
                    int orderStatus = payInfoObj.optInt("status");
                    result.setCode(code);
                    result.setMessage(message);
                    result.setOrderStatus(orderStatus);
                } else {
                    // Other HTTP codes still parse the body, reading the text from the message key
                    // rather than msg. The result code is forced to 400, and the original order
                    // status is kept.
                    JSONObject payInfoObj = new JSONObject(jsonStr);
                    int errorCode = payInfoObj.optInt("code");
                    String errorMessage = payInfoObj.optString("message");
                    result.setCode(400);
                    result.setOrderStatus(mmReportBean.getOrderStatus());
                    result.setMessage("Report purchase http request error: "
                            + errorCode + "--" + (errorMessage == null ? "" : errorMessage));
                    LogUtil.e(WASdkConstants.TAG,
                            "Report purchase, http request error, response code:" + errorMessage);
                }
            } catch (IOException e) {
                result.setCode(400);
                result.setOrderStatus(mmReportBean.getOrderStatus());
                result.setMessage("Report purchase，IOException：" + LogUtil.getStackTrace(e));
                LogUtil.e(WASdkConstants.TAG, "Report purchase，IOException：" + LogUtil.getStackTrace(e));
            } catch (JSONException je) {
                result.setCode(400);
                result.setOrderStatus(mmReportBean.getOrderStatus());
                result.setMessage("Report purchase，JSONException：" + LogUtil.getStackTrace(je));
                LogUtil.e(WASdkConstants.TAG, "Report purchase，JSONException：" + LogUtil.getStackTrace(je));
            }

            return result;
        }

        /**
         * Only the callback hears about cancellation; observers get neither a success nor an error
         * notification.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != mmCallback) {
                mmCallback.onCancel();
            }
        }

        /**
         * On code 200 the bean takes the server's status before observers see it. Any other code
         * notifies observers with the retry flag given at creation, and the callback receives 400
         * as the error code whatever the result held.
         */
        @Override
        protected void onPostExecute(WAPayReportResult result) {
            super.onPostExecute(result);

            switch (result.getCode()) {
                case 200:
                    mmReportBean.setOrderStatus(result.getOrderStatus());
                    mPayReportObservable.notifyReportSuccess(mmReportBean);
                    if (null != mmCallback) {
                        mmCallback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                default:
                    mPayReportObservable.notifyReportError(mmReportBean, mmRetry);
                    if (null != mmCallback) {
                        mmCallback.onError(400, result.getMessage(), result, null);
                    }
                    break;
            }
        }
    }

    /**
     * Turns a queued MSG_REPORT_ACTION, whose obj is an order id, back into a report.
     */
    @SuppressLint("HandlerLeak")
    private class ReportHandler extends Handler {
        public static final int MSG_REPORT_ACTION = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REPORT_ACTION:
                    // If the order left the memory cache before the delay ended, the lookup gives
                    // null and nothing is sent.
                    WAPayReportBean result = mReportData.get(msg.obj);
                    // 重试
                    if (null != result) {
                        reportPurchase(result, true, null);
                    }
                    break;
            }
        }
    }
}
