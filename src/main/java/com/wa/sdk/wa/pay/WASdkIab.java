/*
 * Loads the purchasable product list from the SDK server, caches products with their usable pay
 * channels, and routes a purchase either to a pay component or to a channel-choice dialog.
 * queryInventory runs a background task that signs and posts the request and rebuilds both caches
 * from the response. On success it starts per-channel product-detail fetches before reporting to
 * the caller. pay guards against repeated calls with a one-second lock, which a main-looper
 * handler releases. If the cache is empty it queries first, then hands off to processPayChannel.
 * The single shared instance holds the caches, the current product and the lock flag, so every
 * caller sees the same state.
 */
package com.wa.sdk.wa.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASdkProduct;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.pay.widget.WAPayDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WASdkIab {
    /**
     * Created lazily by getInstance under the class lock; the private constructor leaves no other
     * way to build one.
     */
    private static WASdkIab mInstance = null;
    /**
     * Keyed by WA product id. It holds only products that kept at least one usable pay channel
     * after the last successful query.
     */
    private final Map<String, WASdkProduct> mWASdkProductCache = new HashMap<>();
    /**
     * Set by processPayChannel to the product being bought before any component or dialog starts,
     * so they can read it back through getCurrentWAProd.
     */
    private WASdkProduct mCurrentWAProd;
    // pay channels grouped by channel name, filled after querying products
    private final Map<String, List<WASdkPayChannel>> mPayChannelMapCache = new HashMap<>();
    /**
     * True for about a second after a pay call. It is read and written on the main thread by pay,
     * lock and the handler's unlock.
     */
    private boolean mLock = false;
    /**
     * Bound to the main looper, so the delayed unlock message is handled on the main thread.
     */
    private final WASdkIab.LocalHandler mHandler = new WASdkIab.LocalHandler();

    private WASdkIab() {
    }

    /**
     * Synchronizing on the class makes the null check and the creation a single step, so two
     * threads cannot build two instances.
     */
    public static WASdkIab getInstance() {
        synchronized (WASdkIab.class) {
            if (mInstance == null) {
                mInstance = new WASdkIab();
            }
            return mInstance;
        }
    }

    /**
     * Starts a new AsyncTask on each call. The callback receives the result on the main thread,
     * and on a success response the caches are rebuilt in the background.
     */
    public void queryInventory(final WACallback<WASkuResult> callback) {
        new QueryInventoryTask(callback).execute();
    }

    private class QueryInventoryTask extends AsyncTask<Void, Integer, WASkuResult> {
        private WACallback<WASkuResult> mmCallback;
        public QueryInventoryTask(WACallback<WASkuResult> callback) {
            mmCallback = callback;
        }
        @Override
        protected WASkuResult doInBackground(Void... params) {
            WASkuResult result = new WASkuResult();
            LogUtil.d(WASdkConstants.TAG, "WASdkIab--Query sku from wa server");
            // The signature input joins SDK version, client id, app id, OS and app key in this
            // fixed order with no separators. Only its MD5 hex is sent, as osign; the key itself
            // never is.
            StringBuilder signSb = new StringBuilder();
            signSb.append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getOS())
                    .append(WASdkProperties.getInstance().getSdkAppKey());
            String osign;
            try {
                osign = WAUtil.getMD5Hex(signSb.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(WASdkConstants.TAG, "WASdkIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }
            // The TreeMap keeps the parameters sorted by name (appId, clientId, os, osign, sdkVer)
            // for the post.
            SortedMap<String, Object> reqParams = new TreeMap<>();
            reqParams.put("sdkVer", WASdkVersion.SDK_VER);
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("os", WASdkProperties.getInstance().getOS());
            reqParams.put("osign", osign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/pay/products.do", reqParams);
                final String responseData = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WASdkIab--Query product list--response data:" + responseData);
                // Only an HTTP 200 response is parsed, and the body's own code then decides the
                // outcome. Any other status becomes CODE_ERROR.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    // The server's code is copied as is. For any code other than 200 nothing is
                    // parsed, and the result keeps that code with no message set.
                    result.setCode(code);
                    switch (code) {
                        case HttpURLConnection.HTTP_OK:
                            result.setMessage("Get sku success:" + jsonObject.optString("msg"));
                            // Caches are cleared only after the server answers with code 200, so a
                            // failed request leaves the previous products usable.
                            clearCaches();

                            JSONArray productArray = jsonObject.optJSONArray("productList");
                            if (productArray != null) {
                                for (int i = 0; i < productArray.length(); i++) {
                                    JSONObject productObject = productArray.optJSONObject(i);
                                    if (productObject != null) {
                                        String waProductId = productObject.optString("productId");
                                        // Entries with an empty productId, or with a missing or
                                        // empty payChannel array, are skipped entirely.
                                        if (!StringUtil.isEmpty(waProductId)) {
                                            JSONArray payChannelArray = productObject.optJSONArray("payChannel");
                                            if (payChannelArray != null && payChannelArray.length() != 0) {
                                                WASdkProduct waSdkProduct = new WASdkProduct();
                                                waSdkProduct.setProductId(waProductId);
                                                int gameCurrencyAmount = productObject.optInt("gameCurrencyAmount");
                                                waSdkProduct.setGameCurrencyAmount(gameCurrencyAmount);

                                                WASkuDetails waSkuDetails = new WASkuDetails();
                                                waSkuDetails.setSku(waProductId);
                                                waSkuDetails.setVirtualCoinAmount(gameCurrencyAmount);
                                                waSkuDetails.setJson(productObject.toString());

                                                for (int j = 0; j < payChannelArray.length(); j++) {
                                                    // getJSONObject, getInt and getString throw
                                                    // JSONException when a field is missing. That aborts
                                                    // the whole parse into the catch below, after the
                                                    // caches were cleared and possibly partly refilled.
                                                    JSONObject payChannel = payChannelArray.getJSONObject(j);
                                                    // only enabled channels (status 1)
                                                    if (WAConstants.PAY_CHANNEL_STATUS_OPEN == payChannel.getInt("status")) {
                                                        WASdkPayChannel waSdkPayChannel = new WASdkPayChannel();
                                                        waSdkPayChannel.setChannelId(payChannel.getInt("id"));
                                                        String payChanelName = payChannel.getString("name");
                                                        waSdkPayChannel.setChannelName(payChanelName);
                                                        waSdkPayChannel.setPayMethod(payChannel.getInt("method"));
                                                        waSdkPayChannel.setChannelStatus(payChannel.getInt("status"));
                                                        waSdkPayChannel.setLogoUrl(payChannel.getString("logoUrl"));
                                                        waSdkPayChannel.setChannelProductId(payChannel.getString("channelProductId"));
                                                        waSdkPayChannel.setWaProductId(waProductId);
                                                        waSdkPayChannel.setGameCurrencyAmount(gameCurrencyAmount);
                                                        // method 1: in-app component, method 2: web pay
                                                        if ((waSdkPayChannel.getPayMethod() == WAConstants.PAY_METHOD_NATIVE
                                                                && WASdkProperties.getInstance().isComponentSupported(payChanelName, "PAY"))
                                                                || (waSdkPayChannel.getPayMethod() == WAConstants.PAY_METHOD_WEBVIEW
                                                                && WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY"))) {
                                                            // A channel is kept only when the matching SDK
                                                            // component is available. Native channels need a PAY
                                                            // component under their own name; web channels need
                                                            // one named WEBPAY. Example: a native channel whose
                                                            // component is unsupported is left out of both the
                                                            // product and the channel cache.
                                                            waSdkProduct.addWaSdkPayChannel(waSdkPayChannel);
                                                            addPayChannelToCache(waSdkPayChannel);
                                                        }
                                                    }
                                                }
                                                // do not add if there is no valid channels
                                                if (waSdkProduct.getWaSdkPayChannelList().size() > 0) {
                                                    // The sku detail is returned and the product cached
                                                    // only together. The sku detail carries the raw
                                                    // product JSON, not the filtered channel list.
                                                    result.add(waSkuDetails);
                                                    addProductToCache(waSdkProduct);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage("Query inventory failed: http request error");
                    LogUtil.e(WASdkConstants.TAG, "WASdkIab--Query inventory failed: http request error");
                }
            } catch (IOException e) {
                // Both IOException and JSONException map to CODE_EXCEPTION with the exception
                // attached, which onPostExecute passes on to onError.
                result.setCode(WACallback.CODE_EXCEPTION);
                result.setMessage("Query inventory failed: IOException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(WASdkConstants.TAG, "WASdkIab--Query product list, IOException:" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                result.setCode(WACallback.CODE_EXCEPTION);
                result.setMessage("Query inventory failed: JSONException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(WASdkConstants.TAG, "WASdkIab--Query product list, JSONException:" + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the caller sees
            // onCancel.
            super.onCancelled();
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WASkuResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (mmCallback != null) {
                    mmCallback.onCancel();
                }
                return;
            }
            switch (result.getCode()) {
                case WACallback.CODE_SUCCESS:
                    if (mmCallback != null) {
                        // Product-detail fetches start only on success and only when a callback
                        // was given. They run on the executor and do not delay onSuccess.
                        fetchProductInfoByChannels();
                        mmCallback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                    break;
                default:
                    if (mmCallback != null) {
                        // On error the caller gets the code, message and exception, but not the
                        // result object.
                        mmCallback.onError(result.getCode(), result.getMessage(), null, result.getException());
                    }
                    break;
            }
        }
    }

    // must be called in main thread
    public void pay(final Activity activity, final String waProductId, final String extInfo,
                    final WACallback<WAPurchaseResult> callback) {
        // A second pay inside the lock window fails at once with a fixed negative code and does
        // not extend the lock.
        if (mLock) {
            if (callback != null) {
                callback.onError(-509, "Pay too frequency, please try again later", null, null);
            }
            return;
        }
        // The lock is taken before the argument checks, so even a rejected call blocks further
        // calls until the unlock message fires.
        lock();
        if (StringUtil.isEmpty(waProductId)) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "Pay error: Product id is null!", null, null);
            }
            return;
        }
        // With an empty cache the product list is fetched first, and the purchase continues only
        // if that query leaves at least one product cached. Example: a successful query whose
        // products all lack usable channels ends with "Get Product info failed".
        if (waProductCacheIsEmpty()) {
            getInstance().queryInventory(new WACallback<WASkuResult>() {
                @Override
                public void onSuccess(int code, String msg, WASkuResult result) {
                    if (waProductCacheIsEmpty()) {
                        if (callback != null) {
                            callback.onError(WACallback.CODE_ERROR, "Pay error: Get Product info failed!", null, null);
                        }
                        return;
                    }
                    processPayChannel(activity, waProductId, extInfo, callback);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int code, String msg, WASkuResult result, Throwable error) {
                    if (callback != null) {
                        callback.onError(code, msg, null, error);
                    }
                }
            });
        } else {
            processPayChannel(activity, waProductId, extInfo, callback);
        }
    }

    protected void onDestroy() {
        // Only closes the pay dialog; the caches and the lock flag are left as they are.
        WAPayDialog.dismissPayDialog();
    }

    public WASdkProduct getCurrentWAProd() {
        return mCurrentWAProd;
    }

    public void setCurrentWAProd(WASdkProduct currentWAProd) {
        this.mCurrentWAProd = currentWAProd;
    }

    public boolean waProductCacheIsEmpty() {
        return mWASdkProductCache.isEmpty();
    }

    public WASdkProduct getProductFromCache(String productId) {
        // Returns null for an unknown id, or when inventory has not been loaded yet.
        return mWASdkProductCache.get(productId);
    }

    public Map<String, List<WASdkPayChannel>> getmPayChannelMapCache() {
        // Returns the live map, not a copy, so callers see it cleared and refilled by later
        // queries.
        return mPayChannelMapCache;
    }

    //must be called in main thread
    private void lock() {
        // Sets the flag and schedules one unlock 1000 ms later. If an unlock is already pending,
        // no new one is queued, so the window runs from the first call and not the latest.
        mLock = true;
        if (!mHandler.hasMessages(LocalHandler.MSG_UNLOCK)) {
            mHandler.sendEmptyMessageDelayed(LocalHandler.MSG_UNLOCK, 1000);
        }
    }

    //must be called in main thread
    private void unlock() {
        mLock = false;
    }

    //must be called in UI thread
    private void processPayChannel(final Activity activity, String waSdkProductId, String extInfo,
                                   final WACallback<WAPurchaseResult> callback) {
        // The product must be cached with at least one channel; otherwise the call fails with a
        // generic error.
        WASdkProduct waSdkProduct = getProductFromCache(waSdkProductId);
        if (waSdkProduct == null || waSdkProduct.getWaSdkPayChannelList().isEmpty()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "Unknown error happen when processPayChannel", null, null);
            }
            return;
        }
        WASdkIab.getInstance().setCurrentWAProd(waSdkProduct);
        String currChannel = WAUserProxy.getCurrChannel();
        // For three specific user channels that support PAY, that channel's own component takes
        // over the whole purchase after a report is sent through WAWebPayReporter. If the
        // component cannot be created, the normal routing below follows.
        if (("QIHU360".equals(currChannel) || "BAIDU".equals(currChannel) || "UC".equals(currChannel))
                && WASdkProperties.getInstance().isComponentSupported(currChannel, "PAY")) {
            WAIPay currPay = WAComponentFactory.createComponent(currChannel, "PAY");
            if (currPay != null) {
                WAWebPayReporter.getInstance().doReportActionAndDelay();
                currPay.pay(activity, waSdkProductId, extInfo, callback);
                return;
            }
        }
        // Several channels always open the dialog so the user can choose. With one channel, a
        // native channel with the single name checked below goes straight to its PAY component.
        // Any other native or web channel still opens the dialog, and an unknown method fails.
        if (waSdkProduct.getWaSdkPayChannelList().size() > 1) {
            doPayUI(activity, waSdkProductId, extInfo, callback);
        } else {
            WASdkPayChannel payChannel = waSdkProduct.getWaSdkPayChannelList().get(0);
            switch (payChannel.getPayMethod()) {
                case WAConstants.PAY_METHOD_NATIVE:
                    String payChannelName = payChannel.getChannelName();
                    if ("GOOGLE".equals(payChannelName)) {
                        if (WASdkProperties.getInstance().isComponentSupported(payChannelName, "PAY")) {
                            WAIPay payComponent = WAComponentFactory.createComponent(payChannelName, "PAY");
                            // createComponent may return null even when the component is listed as
                            // supported. Both that case and the unsupported case report
                            // CODE_API_NOT_SUPPORTED.
                            if (payComponent == null) {
                                if (callback != null) {
                                    callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for "
                                            + payChannelName + " platform", null, null);
                                }
                            } else {
                                payComponent.pay(activity, waSdkProductId, extInfo, callback);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for "
                                        + payChannelName + " platform", null, null);
                            }
                        }
                    } else {
                        doPayUI(activity, waSdkProductId, extInfo, callback);
                    }
                    break;
                case WAConstants.PAY_METHOD_WEBVIEW:
                    doPayUI(activity, waSdkProductId, extInfo, callback);
                    break;
                default:
                    if (callback != null) {
                        callback.onError(WACallback.CODE_ERROR, "Unknown pay method", null, null);
                    }
                    break;
            }
        }
    }

    //must be called in UI thread
    private void doPayUI(final Activity activity, String waSdkProductId, String extInfo,
                         final WACallback<WAPurchaseResult> callback) {
        WAPayDialog.payUI(activity, waSdkProductId, extInfo, callback);
    }


    //-------process cache data base methods-------
    private void clearCaches() {
        // Empties both caches at the start of each successful parse, so they reflect only the
        // latest server list.
        mWASdkProductCache.clear();
        mPayChannelMapCache.clear();
    }

    private void addProductToCache(WASdkProduct waSdkProduct) {
        synchronized (mWASdkProductCache) {
            mWASdkProductCache.put(waSdkProduct.getProductId(), waSdkProduct);
        }
    }

    private void addPayChannelToCache(WASdkPayChannel payChannel) {
        if (payChannel != null) {
            synchronized (mPayChannelMapCache) {
                // Channels are grouped by name, appending to any existing list. Each product adds
                // one entry per usable channel, so a name maps to every product sold through that
                // channel.
                List<WASdkPayChannel> channelList = mPayChannelMapCache.get(payChannel.getChannelName());
                if (channelList == null) {
                    channelList = new ArrayList<>();
                }
                channelList.add(payChannel);
                mPayChannelMapCache.put(payChannel.getChannelName(),channelList);
            }
        }
    }

    private void fetchProductInfoByChannels() {
        // For each channel name that has entries, queues a task on WAExecutor that creates that
        // channel's PAY component and asks it for product details. It passes a map from channel
        // product id to WA product id. Example: channel A with products p1 (channel id a1) and p2
        // (a2) sends {a1:p1, a2:p2}; duplicate channel ids keep only the last product.
        if (!mPayChannelMapCache.isEmpty()) {
            for (String payChannel : mPayChannelMapCache.keySet()) {
                final List<WASdkPayChannel> channelProductList = mPayChannelMapCache.get(payChannel);
                if (!channelProductList.isEmpty()) {
                    WAExecutor.getInstance().addExecTask(new Runnable() {
                        @Override
                        public void run() {
                            WAIPay payComponent = WAComponentFactory.createComponent(payChannel, "PAY");
                            // A component that cannot be created is only logged, and the other
                            // channels' tasks still proceed.
                            if (payComponent == null) {
                                LogUtil.e(WASdkConstants.TAG, "WASdkIab--Pay api not supported for" + payChannel + " platform : load api failed");
                            } else {
                                Map<String,String> skuProductIdMap = new HashMap<>();
                                for (WASdkPayChannel waSdkPayChannel : channelProductList) {
                                    skuProductIdMap.put(waSdkPayChannel.getChannelProductId(),waSdkPayChannel.getWaProductId());
                                }
                                payComponent.fetchProductInformationForIds(skuProductIdMap);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles only MSG_UNLOCK, which clears the pay lock; any other message code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {

        public static final int MSG_UNLOCK = 0;

        public LocalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNLOCK:
                    unlock();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
