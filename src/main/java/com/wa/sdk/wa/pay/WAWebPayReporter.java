/*
 * Reports web payment orders that the server lists for the current user, then tells the server
 * they are done and tracks a payment event for each. doReportActionAndDelay sets a stored flag and
 * schedules a main-looper message; the handler calls doReportAction, which, unless a cycle is
 * already running, locks and starts QueryOrderListTask. A successful query caches each returned
 * order in memory and in SharedPreferences, keyed by order id, then hands every cached id to
 * UpdatePayOrderTask. When the update succeeds, each order is tracked and removed from both
 * caches, and every path ends by unlocking. initialize must run first, since it creates the
 * preference helpers and reloads orders left on disk by an earlier run.
 */
package com.wa.sdk.wa.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.model.WAPayOrderResult;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WAWebPayReporter {
    
    /**
     * Name of the SharedPreferences file in which each key is an order id and each value is that
     * order's report bean as JSON.
     */
    private static final String SHARE_PREF_WEB_PAY_REPORT_CACHE = "wa_web_pay_report_cache";

    private WASharedPrefHelper mSharedPrefHelper;

    /**
     * Reads the SDK config file, which holds the report flag and the delay in minutes between
     * report attempts.
     */
    private WASharedPrefHelper mSdkConfigSPHelper;

    /**
     * Orders waiting to be reported, keyed by order id; reads and writes go through
     * saveToMemoryCache and deleteFromMemoryCache, which lock on this map.
     */
    private final Map<String, WAPayReportBean> mReportData = new HashMap<>();

    private final WebPayReportHandler mHandler;

    private boolean mInitialized;
    
    /**
     * True from the start of an order query until the update request finishes or the query fails,
     * so that only one report cycle runs at a time.
     */
    private boolean mLock;

    private static WAWebPayReporter mInstance = null;
    
    /**
     * Sent to the server as queryType when asking for the order list, and also folded into that
     * request's signature.
     */
    private static final int ORDER_TYPE_1 = 1;

    private Context mAppContext;

    private WAWebPayReporter() {
        mInitialized = false;
        mHandler = new WebPayReportHandler();
        mLock = false;
    }

    /**
     * Lazily creates the single instance while holding the class lock, so concurrent first calls
     * share one object.
     */
    public static WAWebPayReporter getInstance() {
        synchronized (WAWebPayReporter.class) {
            if (mInstance == null) {
                mInstance = new WAWebPayReporter();
            }
        }
        return mInstance;
    }

    /**
     * Repeat calls are ignored once initialized; only the application context is kept, so the
     * singleton holds no Activity.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            mAppContext = context.getApplicationContext();
            mSharedPrefHelper = WASharedPrefHelper.newInstance(mAppContext, SHARE_PREF_WEB_PAY_REPORT_CACHE);
            mSdkConfigSPHelper = WASharedPrefHelper.newInstance(mAppContext, "wa_sdk_config");
            // Runs before mInitialized is set, so orders cached by a previous session are in
            // memory before the first report cycle.
            loadDiskCache();
            mInitialized = true;
        }
    }

    public void doReportActionAndDelay() {
        if (mInitialized) {
            // Only one delayed report is ever pending; further calls while a message is queued
            // neither reset the timer nor stack extra attempts.
            if (!mHandler.hasMessages(WebPayReportHandler.MSG_DO_REPORT_ACTION)) {
                // Stores the flag that doReportAction needs before it will query, so a scheduled
                // attempt only proceeds after this method has run at least once.
                mSdkConfigSPHelper.saveBoolean("wa_sdk_payment_report_flag", true);
                // Delay is configured in minutes
                int delayTime = mSdkConfigSPHelper.getInt("wa_sdk_payment_report_time", 15);
                // Minutes become milliseconds, e.g. the default 15 gives 15 * 60 * 1000 = 900000
                // ms.
                mHandler.sendEmptyMessageDelayed(WebPayReportHandler.MSG_DO_REPORT_ACTION, delayTime * 60 * 1000);
            }
        }
    }

    /**
     * Needs initialize to have run, because it reads mSdkConfigSPHelper directly without checking
     * mInitialized.
     */
    public void doReportAction() {
        if (mLock) {
            // A cycle is already in flight, so this attempt is pushed back by one delay period
            // rather than dropped.
            doReportActionAndDelay();
        } else {
            boolean reportFlag = mSdkConfigSPHelper.getBoolean("wa_sdk_payment_report_flag", false);
            if (reportFlag) {
                // The lock is released by QueryOrderListTask on failure or by UpdatePayOrderTask
                // once it finishes.
                lock();
                queryPayOrderList(ORDER_TYPE_1);
            }
        }
    }
    
    private void lock() {
        mLock = true;
    }
    
    private void unlock() {
        mLock = false;
    }

    @SuppressWarnings("unchecked")
    private void loadDiskCache() {
        // Clears first so that reloading replaces, rather than merges with, the in-memory entries.
        mReportData.clear();
        // The unchecked cast holds because saveToDiskCache writes only string values into this
        // file.
        Map<String, String> map = (Map<String, String>) mSharedPrefHelper.getAll();
        Set<String> keySet = map.keySet();
        for (String orderId : keySet) {
            String cacheJson = map.get(orderId);
            // Empty entries and JSON that fromJSON cannot parse (null result) are skipped, so one
            // bad entry does not stop the rest from loading.
            if (!StringUtil.isEmpty(cacheJson)) {
                WAPayReportBean reportBean = WAPayReportBean.fromJSON(cacheJson);
                if (reportBean != null) {
                    saveToMemoryCache(reportBean);
                }
            }
        }
    }

    private void queryPayOrderList(int orderType) {
        new QueryOrderListTask().execute(orderType);
    }

    private void reportPayOrderList(Set<String> orderIds) {
        new UpdatePayOrderTask(orderIds).execute();
    }

    private void saveToMemoryCache(WAPayReportBean reportBean) {
        synchronized(mReportData) {
            // A later bean with the same order id replaces the earlier one, so each order appears
            // once.
            mReportData.put(reportBean.getOrderId(), reportBean);
        }
    }

    private void deleteFromMemoryCache(String orderId) {
        synchronized(mReportData) {
            if (mReportData.containsKey(orderId)) {
                mReportData.remove(orderId);
            }
        }
    }

    private void saveToDiskCache(WAPayReportBean reportBean) {
        mSharedPrefHelper.saveString(reportBean.getOrderId(), reportBean.toJSON());
    }

    private void deleteFromDiskCache(String orderId) {
        mSharedPrefHelper.remove(orderId);
    }

    /**
     * Sends the completed order ids to the server and, on success, turns each into a tracked
     * payment event.
     */
    private class UpdatePayOrderTask extends AsyncTask<String, Integer, WAResult> {

        private final Set<String> mmOrderIds = new HashSet<String>();

        public UpdatePayOrderTask(Set<String> orderIds) {
            // Copies the ids, so orders cached while this request runs are neither sent nor
            // removed by it.
            mmOrderIds.addAll(orderIds);
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult();
            // An empty set yields code 400 without a request; onPostExecute then only unlocks.
            if (mmOrderIds.isEmpty()) {
                result.setCode(400);
                result.setMessage("No order to update");
            } else {
                StringBuilder orderIdsSb = new StringBuilder();
                for (String orderId : mmOrderIds) {
                    orderIdsSb.append(orderId).append(",");
                }
                // Drops the trailing comma, e.g. ids a and b build "a,b," and become "a,b".
                orderIdsSb.deleteCharAt(orderIdsSb.lastIndexOf(","));
                String orderIds = orderIdsSb.toString();
                StringBuilder signSb = new StringBuilder();
                // The signature is the MD5 hex of appId, appKey, clientId, SDK version, the joined
                // ids and userId concatenated in that order; the appKey goes into the hash but is
                // never sent as a parameter.
                signSb.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(WASdkVersion.SDK_VER)
                        .append(orderIds)
                        .append(WASdkProperties.getInstance().getUserId());
                String osign;
                try {
                    osign = WAUtil.getMD5Hex(signSb.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WebPay update order request sign error:" + LogUtil.getStackTrace(e));
                    return result;
                }
                Map<String, Object> reqParams = new HashMap<String, Object>();
                reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
                reqParams.put("sdkVer", WASdkVersion.SDK_VER);
                reqParams.put("userId", WASdkProperties.getInstance().getUserId());
                reqParams.put("orderIds", orderIds);
                reqParams.put("osign", osign);
                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                            WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/clt_status_done.do",
                            reqParams);
                    String jsonStr = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WebPay update order ，response data：" + jsonStr);
                    // Only an HTTP 200 response is parsed; its JSON code and msg become the
                    // result, so success here means the server's own code is 200.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        result.setCode(code);
                        result.setMessage(message);
                    } else {
                        result.setCode(400);
                        result.setMessage("Http request error.");
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(WASdkConstants.TAG, "WebPay order list ，IOException：" + LogUtil.getStackTrace(e));
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // Runs on the main thread; any code other than 200 leaves both caches intact so the
            // same orders are sent again next cycle.
            switch (result.getCode()) {
                case 200:
                    for (String orderId : mmOrderIds) {
                        WAPayReportBean bean = mReportData.get(orderId);
                        // Event fields come from the cached bean: the amount is converted from
                        // micros with microsToDollar, the product name is read from the bean's
                        // extras, and one item is recorded per order.
                        new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", bean.getPlatform())
                                .addDefaultEventValue("currencyType", bean.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(bean.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", bean.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency", bean.getVirtualCurrency())
                                .addDefaultEventValue("iapName", bean.getExtra("productName"))
                                .addDefaultEventValue("iapAmount", 1)
                                .addDefaultEventValue("level", WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build()
                                .track(mAppContext);
                        // Removing from memory and then from disk only after the event is tracked
                        // means an order is dropped only once it has been both confirmed by the
                        // server and tracked.
                        deleteFromMemoryCache(orderId);
                        deleteFromDiskCache(orderId);
                    }
                    break;
                default:
                    break;
            }
            // Unlocks on every outcome, so a failed update still allows the next scheduled cycle
            // to run.
            unlock();
        }

    }
    
    /**
     * Asks the server for the orders of the given query type and converts each listed entry into a
     * report bean.
     */
    private class QueryOrderListTask extends AsyncTask<Integer, Integer, WAPayOrderResult> {

        @Override
        protected WAPayOrderResult doInBackground(Integer... params) {
            WAPayOrderResult result = new WAPayOrderResult();
            // The query type is the first execute argument; without it the result is a 400
            // "Parameter error." and no request is made.
            if (params != null && params.length >= 1) {
                int orderType = params[0];
                StringBuilder signSb = new StringBuilder();
                signSb.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(WASdkVersion.SDK_VER)
                        .append(orderType)
                        .append(WASdkProperties.getInstance().getUserId());
                String osign;
                try {
                    osign = WAUtil.getMD5Hex(signSb.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(WASdkConstants.TAG, "WebPay order list request sign error:" + LogUtil.getStackTrace(e));
                    return result;
                }
                Map<String, Object> reqParams = new HashMap<String, Object>();
                reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
                reqParams.put("sdkVer", WASdkVersion.SDK_VER);
                reqParams.put("userId", WASdkProperties.getInstance().getUserId());
                reqParams.put("queryType", orderType);
                reqParams.put("osign", osign);
                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                            WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/order_list.do",
                            reqParams);
                    String jsonStr = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WebPay order list ，response data：" + jsonStr);
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        result.setCode(code);
                        result.setMessage(message);
                        // The order list is read only when the server code is 200; otherwise the
                        // result keeps that code and message with no orders.
                        if (200 == code) {
                            JSONArray orderArray = jsonObject.optJSONArray("orderIdList");
                            if (orderArray != null) {
                                for (int i = 0; i < orderArray.length(); ++i) {
                                    JSONObject orderObject = orderArray.optJSONObject(i);
                                    // Non-object array entries are skipped; missing fields fall
                                    // back to the opt defaults of empty string or 0.
                                    if (orderObject != null) {
                                        WAPayReportBean bean = new WAPayReportBean();
                                        bean.setOrderId(orderObject.optString("orderId"));
                                        bean.putExtra("productName", orderObject.optString("productName"));
                                        bean.setDefaultAmountMicros(orderObject.optLong("defaultAmountMicros"));
                                        bean.setDefaultCurrency(orderObject.optString("defaultCurrency"));
                                        // The server's channel field is stored as the platform,
                                        // which later becomes the event's paymentType.
                                        bean.setPlatform(orderObject.optString("channel"));
                                        bean.setVirtualCoinAmount(orderObject.optLong("gameAmount"));
                                        bean.setVirtualCurrency(orderObject.optString("gameCurrency"));
                                        result.add(bean);
                                    }
                                }
                            }
                        }
                    } else {
                        result.setCode(400);
                        result.setMessage("Http request error.");
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(WASdkConstants.TAG, "WebPay order list ，IOException：" + LogUtil.getStackTrace(e));
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }
            } else {
                result.setCode(400);
                result.setMessage("Parameter error.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAPayOrderResult result) {
            super.onPostExecute(result);
            switch (result.getCode()) {
                case 200:
                    // Beans are cached in memory and on disk before reporting, so they survive a
                    // process restart if the update never completes.
                    for (WAPayReportBean bean : result.getOrderData()) {
                        saveToMemoryCache(bean);
                        saveToDiskCache(bean);
                    }
                    // Reports every cached id, including ones loaded from disk or left by earlier
                    // failed updates, not just those returned now; an empty cache leads to the
                    // update task's "No order to update" path, which unlocks.
                    reportPayOrderList(mReportData.keySet());
                    break;
                default:
                    // Only this failure branch unlocks here; on success the lock passes to the
                    // update task.
                    unlock();
            }
        }
        
    }

    @SuppressLint("HandlerLeak")
    private class WebPayReportHandler extends Handler {

        /**
         * Message code used both to schedule the delayed report and to detect whether one is
         * already pending.
         */
        public static final int MSG_DO_REPORT_ACTION = 256;

        public WebPayReportHandler() {
            // Bound to the main looper, so doReportAction runs on the main thread, as do the
            // AsyncTask callbacks that start and end each cycle.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_REPORT_ACTION:
                    doReportAction();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

}
