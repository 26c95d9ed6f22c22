package com.wa.sdk.gg.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAConfig;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.gg.WAGGVersion;
import com.wa.sdk.gg.pay.billing.IabException;
import com.wa.sdk.gg.pay.billing.IabHelper;
import com.wa.sdk.gg.pay.billing.IabResult;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.gg.pay.billing.SkuDetails;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.track.model.WAEvent;

import java.io.IOException;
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

public class WAGoogleIab {
    private static WAGoogleIab mInstance;

    private static final int RC_OPEN_PAY_FLOW = WACallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode();

    private Context mAppContext;
    private IabHelper mHelper;
    private boolean mGoogleIabUsable = false;

    private WASharedPrefHelper mSharedPreHelper;
    private final LocalHandler mHandler = new LocalHandler();
    private boolean mLock = false;

    private final SortedMap<String, WASkuDetails> mSkuDetailsCache = new TreeMap<>();

    // Maps content between GG and WA
    private final Map<String, String> skuWAProductIdMap = new HashMap<>();

    private Map<String, String> waProductIdSkuMap = new HashMap<>();

    private WAGoogleIab() {

        WACallbackManager.getInstance().registerCallbackImpl(RC_OPEN_PAY_FLOW, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return mHelper != null && mHelper.handleActivityResult(RC_OPEN_PAY_FLOW, resultCode, data);
            }
        });
    }

    public static synchronized WAGoogleIab getInstance() {
        if (mInstance == null) {
            mInstance = new WAGoogleIab();
        }

        return mInstance;
    }

    public void initialize(Context context, final WACallback<WAResult> callback) {
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        if (mSharedPreHelper == null) {
            mSharedPreHelper = WASharedPrefHelper.newInstance(mAppContext, "wa_sdk_config");
        }
        // Load your public key from the resource file
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        int resId = resources.getIdentifier("google_base64EncodedPublicKey", "string", packageName);
        if (resId == 0) {
            callback.onError(400, "No google public key found in string.xml named 'google_base64EncodedPublicKey'", null, null);
        } else {
            String base64EncodedPublicKey = resources.getString(resId);

            // Create the helper, passing it our context and the public key to verify signatures with
            if (mHelper != null && !mHelper.isDisposed()) {
                mHelper.dispose();
                mHelper = null;
            }
            mHelper = new IabHelper(context, base64EncodedPublicKey);

            // Debug logging follows the SDK debug mode
            mHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), WAGGConstants.TAG);

            WAGGPayReporter.getInstance().initialize(context);

            mGoogleIabUsable = false;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    mGoogleIabUsable = result.isSuccess();
                    if (callback != null) {
                        if (mGoogleIabUsable) {
                            callback.onSuccess(200, "Google billing initialized success", null);
                        } else {
                            int code = 400;
                            switch (result.getResponse()) {
                                case -1001:
                                    code = 400;
                                    break;
                                case 1:
                                    code = -100;
                                    break;
                                case 3:
                                    code = -502;
                                    break;
                                case 4:
                                    code = -503;
                                    break;
                                case 5:
                                    code = -504;
                                    break;
                                case 6:
                                    code = 400;
                                    break;
                                case 7:
                                    code = -505;
                                    break;
                                case 8:
                                    code = -506;
                                    break;
                                default:
                                    break;
                            }
                            callback.onError(code, result.getMessage(), null, null);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    mGoogleIabUsable = false;
                    callback.onError(-501, "No google public key found in string.xml named 'google_base64EncodedPublicKey'", null, null);
                }
            });
        }
    }

    public boolean isBillingServiceAvailable(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public void queryInventory(final WACallback<WASkuResult> callback) {
        if (!mGoogleIabUsable) {
            if (callback != null) {
                callback.onError(-502, "Google in-app billing unusable", null, null);
            }
        } else {
            new QueryInventoryTask(callback).execute();
        }
    }

    public void pay(final Activity activity, String waProductId, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        if (!mGoogleIabUsable) {
            initialize(activity, new WACallback<WAResult>() {
                @Override
                public void onSuccess(int code, String msg, WAResult result) {
                    pay(activity, waProductId, extInfo, callback);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError(-502, "Google in-app billing unusable", null, null);
                    }
                }

                @Override
                public void onError(int code, String msg, WAResult result, Throwable t) {
                    if (callback != null) {
                        callback.onError(-502, "Google in-app billing unusable", null, null);
                    }
                }
            });
        } else {
            if (waProductIdSkuMap == null || waProductIdSkuMap.isEmpty()) {
                if (callback != null) {
                    callback.onError(400, "Internal error: Product cache is empty!", null, null);
                }
                return;
            }
            final String sku = waProductIdSkuMap.get(waProductId);
            if (StringUtil.isEmpty(sku)) {
                if (callback != null) {
                    callback.onError(400, "sku dose not exits", null, null);
                }
            } else {
                final WASkuDetails cacheSkuDetails = mSkuDetailsCache.get(sku);
                if (cacheSkuDetails == null) {
                    queryGGSkuDetailsAsync(sku, new WACallback<WASkuDetails>() {
                        @Override
                        public void onSuccess(int code, String msg, WASkuDetails result) {
                            if (result == null) {
                                if (callback != null) {
                                    callback.onError(400, "sku dose not exits", null, null);
                                }
                            } else {
                                buySku(activity, result, extInfo, callback);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onError(int code, String msg, WASkuDetails result, Throwable t) {
                            if (callback != null) {
                                callback.onError(code, msg, null, t);
                            }
                        }
                    });
                } else {
                    buySku(activity, cacheSkuDetails, extInfo, callback);
                }
            }
        }
    }

    private void buySku(final Activity activity, final WASkuDetails skuDetails, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        // On create order.
        if (mLock) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
        } else {
            lock();
            new CreateOrderTask(activity, skuDetails, callback).execute(extInfo);
        }
    }

    private String createDeveloperPayloadJsonStr(String userId, String serverId, WASkuDetails skuDetails) {
        // Build a product name that is safe to embed in the payload
        String productName = skuDetails.getTitle();
        if (StringUtil.isEmpty(productName)) {
            productName = skuDetails.getSku();
        } else {
            // Remove all characters outside the range 0x01-0x127
            productName = productName.replaceAll("[^\\u0001-\\u0127]", "");
            //去除首部的空格与空白符
            productName = productName.replaceAll("^\\s+", "");
            //将所有空白或换行或\t，替换成-
            productName = productName.replaceAll("\\s", "-");
            if (StringUtil.isEmpty(productName)) {
                productName = skuDetails.getTitle();
            } else if (productName.length() > 20) {
                productName = productName.substring(0, 20);
            }
        }

        return "{'userId':'" + escapePayloadValue(userId)
                + "','serverId':'" + escapePayloadValue(serverId)
                + "','orderId':'" + escapePayloadValue(skuDetails.getOrderId())
                + "','productId':'" + escapePayloadValue(skuDetails.getSku())
                + "','pN':'" + escapePayloadValue(productName)
                + "','priceAmountMicros':" + skuDetails.getDefaultAmountMicro()
                + ",'pC':'" + escapePayloadValue(skuDetails.getDefaultCurrency())
                + "','vA':" + skuDetails.getVirtualCoinAmount()
                + ",'vC':'" + escapePayloadValue(skuDetails.getVirtualCurrency())
                + "','pA':" + skuDetails.getPriceAmountMicros()
                + "}";
    }

    private static String escapePayloadValue(Object value) {
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private void startPay(final Activity activity, final WASkuDetails skuDetails, final WACallback<WAPurchaseResult> callback) {
        String developerPayload = createDeveloperPayloadJsonStr(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), skuDetails);
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Google IAP PayLoad string: " + developerPayload);
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Open pay flow window, start to pay.");
        PayListener payListener = new PayListener(skuDetails, developerPayload, callback);
        mHelper.launchPurchaseFlow(activity, skuDetails.getSku(), RC_OPEN_PAY_FLOW, payListener, developerPayload);
    }

    private void reportPurchaseResult(String userId, String serverId, String orderId, Purchase purchase, @NonNull final WAPurchaseResult purchaseResult, final WACallback<WAPurchaseResult> callback) {
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Report pay result to wa server/" + purchase);
        purchaseResult.setPlatform("GOOGLE");
        //Modify the skuId to waProductID if this sku is exist
        if (!StringUtil.isEmpty(purchaseResult.getSku())) {
            purchaseResult.setWAProductId(skuWAProductIdMap.get(purchaseResult.getSku()));
        }
        WAGGPayReporter.getInstance().
                reportPurchase(userId, serverId, orderId, purchase,
                        purchaseResult, true, new WACallback<WAPayReportResult>() {
                            @Override
                            public void onSuccess(int code, String msg, WAPayReportResult result) {
                                if (1 == result.getOrderStatus()) {
                                    if (callback != null) {
                                        callback.onSuccess(200, "Purchase success: " + result.getMessage(), purchaseResult);
                                    }
                                } else if (4 == result.getOrderStatus()) {
                                    if (callback != null) {
                                        purchaseResult.setCode(-508);
                                        callback.onError(-508, "Report order error: " + result.getMessage(), purchaseResult, null);
                                    }
                                } else {
                                    if (callback != null) {
                                        purchaseResult.setCode(400);
                                        callback.onError(400, "Purchase failed: " + result.getMessage(), purchaseResult, null);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }

                            @Override
                            public void onError(int code, String message, WAPayReportResult result, Throwable e) {
                                if (200 == purchaseResult.getCode()) {
                                    if (callback != null) {
                                        purchaseResult.setCode(-507);
                                        callback.onSuccess(-507, "Purchase success: " + message, purchaseResult);
                                    }
                                } else {
                                    if (callback != null) {
                                        purchaseResult.setCode(code);
                                        callback.onError(400, "Purchase failed: " + message, purchaseResult, null);
                                    }
                                }
                            }
                        });
    }

    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        mGoogleIabUsable = false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void refreshProductsCache(List<WASkuDetails> skuDetails) {
        if (skuDetails == null || skuDetails.isEmpty()) {
            return;
        }

        synchronized (mSkuDetailsCache) {
            mSkuDetailsCache.clear();
            for (WASkuDetails item : skuDetails) {
                mSkuDetailsCache.put(item.getSku(), item);
            }
        }
    }

    public boolean doFetchProductInformationForIds(Map<String, String> skuProductIdMap) {
        boolean taskStartFlag = false;

        if (skuProductIdMap != null && !skuProductIdMap.isEmpty()) {
            // Store the two maps here
            skuWAProductIdMap.clear();
            skuWAProductIdMap.putAll(skuProductIdMap);
            //reset the waProductIdSkuMap
            waProductIdSkuMap.clear();
            for (String key : skuProductIdMap.keySet()) {
                waProductIdSkuMap.put(skuProductIdMap.get(key), key);
            }
            // Get the Product List
            final List<String> skuList = new ArrayList<>();
            skuList.addAll(skuProductIdMap.keySet());

            // Asynchronous Request
            taskStartFlag = true;
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    queryInventoryBySku(skuList);
                }
            });
        }

        return taskStartFlag;
    }

    private void queryGGSkuDetailsAsync(final String sku, final WACallback<WASkuDetails> callback) {

        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        } else if (mHelper == null) {
            if (callback != null) {
                callback.onError(400, "Google billing service not setup", null, null);
            }
            return;
        }

        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    SkuDetails googleSkuDetails = inv.getSkuDetails(sku);
                    if (googleSkuDetails == null) {
                        if (callback != null) {
                            callback.onError(400, "Sku not found on Google server", null, null);
                        }
                    } else {
                        WASkuDetails skuDetails = new WASkuDetails();
                        skuDetails.setItemType(googleSkuDetails.getItemType());
                        skuDetails.setSku(googleSkuDetails.getSku());
                        skuDetails.setType(googleSkuDetails.getType());
                        skuDetails.setPrice(googleSkuDetails.getPrice());
                        skuDetails.setTitle(googleSkuDetails.getTitle());
                        skuDetails.setDescription(googleSkuDetails.getDescription());
                        skuDetails.setJson(googleSkuDetails.getJson());
                        skuDetails.setPriceAmountMicros(googleSkuDetails.getPriceAmountMicros());
                        skuDetails.setPriceCurrencyCode(googleSkuDetails.getPriceCurrencyCode());

                        synchronized (mSkuDetailsCache) {
                            mSkuDetailsCache.put(skuDetails.getSku(), skuDetails);
                        }
                        if (callback != null) {
                            callback.onSuccess(200, "Query Sku success", skuDetails);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(400, "Query Sku failed", null, null);
                    }
                }
            }
        });
    }

    private WASkuResult queryInventoryBySku(List<String> productIds) {
        WASkuResult skuResult = new WASkuResult();
        if (mHelper == null) {
            skuResult.setCode(400);
            skuResult.setMessage("Google Iab not setup!");
        } else if (productIds == null || productIds.isEmpty()) {
            skuResult.setCode(200);
            skuResult.setMessage("Query success!");
        } else {
            Inventory inventory;

            // Query in batches of 20 skus
            for (int i = 0; i < productIds.size(); i += 20) {
                int endPoint = i + 20;
                if (endPoint > productIds.size()) {
                    endPoint = productIds.size();
                }
                List<String> subProductIds = productIds.subList(i, endPoint);
                try {
                    inventory = mHelper.queryInventory(true, subProductIds);
                } catch (IabException e) {
                    skuResult.setCode(-205);
                    skuResult.setMessage("Query inventory failed: IabException--" + e.getMessage());
                    skuResult.setException(e);
                    LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, IabException:" + LogUtil.getStackTrace(e));
                    return skuResult;
                }
                skuResult.setCode(200);
                skuResult.setMessage("Query success!");

                if (inventory != null) {
                    for (String productId : subProductIds) {
                        SkuDetails googleSkuDetails = inventory.getSkuDetails(productId);
                        if (googleSkuDetails != null) {
                            WASkuDetails skuDetails = new WASkuDetails();
                            skuDetails.setItemType(googleSkuDetails.getItemType());
                            skuDetails.setSku(googleSkuDetails.getSku());
                            skuDetails.setType(googleSkuDetails.getType());
                            skuDetails.setPrice(googleSkuDetails.getPrice());
                            skuDetails.setTitle(googleSkuDetails.getTitle());
                            skuDetails.setDescription(googleSkuDetails.getDescription());
                            skuDetails.setJson(googleSkuDetails.getJson());
                            skuDetails.setPriceAmountMicros(googleSkuDetails.getPriceAmountMicros());
                            skuDetails.setPriceCurrencyCode(googleSkuDetails.getPriceCurrencyCode());
                            skuResult.add(skuDetails);
                        }
                    }
                }
            }
            refreshProductsCache(skuResult.getSkuList());
        }
        return skuResult;
    }

    // For lock
    private void lock() {
        mLock = true;
        if (!mHandler.hasMessages(LocalHandler.MSG_UNLOCK)) {
            int orderDuration = mSharedPreHelper.getInt("wa_sdk_pay_order_delay", WAConfig.PAY_REORDER_DELAY_DEFAULT) * 1000;
            mHandler.sendEmptyMessageDelayed(LocalHandler.MSG_UNLOCK, orderDuration);
        }
    }

    private void unlock() {
        mLock = false;
    }

    private class QueryInventoryTask extends AsyncTask<Void, Integer, WASkuResult> {
        private WACallback<WASkuResult> mmCallback;

        public QueryInventoryTask(WACallback<WASkuResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected WASkuResult doInBackground(Void... voids) {
            WASkuResult skuResult = new WASkuResult();
            LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Query sku from wa server");
            //Signature Verification
            StringBuilder signSb = new StringBuilder();
            long ots = WAUtil.getCurrentTimestamp();
            signSb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append("GOOGLE")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(ots)
                    .append(WAGGVersion.SDK_VER)
            ;
            String osign;
            try {
                osign = WAUtil.getMD5Hex(signSb.toString());
            } catch (NoSuchAlgorithmException e) {
                skuResult.setCode(400);
                skuResult.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return skuResult;
            }
            SortedMap<String, Object> reqParams = new TreeMap<>();
            reqParams.put("sdkVer", WAGGVersion.SDK_VER);
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("ots", ots);
            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("userId", WASdkProperties.getInstance().getUserId());
            reqParams.put("channel", "GOOGLE");
            reqParams.put("osign", osign);

            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAGGConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/products.do", reqParams);
                String responseString = httpResult.getResponseData();
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Query product list--response data:" + responseString);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int waResultCode = jsonObject.optInt("code");
                    //Required
                    String message = jsonObject.optString("msg");

                    skuResult.setCode(waResultCode);
                    skuResult.setMessage(message);

                    if (200 == waResultCode) {
                        //Required
                        JSONArray productIds = jsonObject.optJSONArray("productIds");
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < productIds.length(); i++) {
                            String id = productIds.optString(i);
                            if (id != null && id.length() >= 1) {
                                ids.add(id);
                            }
                        }

                        WASkuResult result = queryInventoryBySku(ids);
                        if (200 == result.getCode()) {
                            skuResult.setMessage(result.getMessage());
                            skuResult.addAll(result.getSkuList());
                        } else {
                            skuResult.setCode(result.getCode());
                            skuResult.setMessage(result.getMessage());
                            skuResult.setException(result.getException());
                        }
                        return skuResult;
                    }
                } else {
                    skuResult.setCode(400);
                    skuResult.setMessage("Query inventory failed: http request error");
                    LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query inventory failed: http request error");
                }
            } catch (IOException e) {
                skuResult.setCode(-205);
                skuResult.setMessage("Query inventory failed: IOException--" + e.getMessage());
                skuResult.setException(e);
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, IOException:" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                skuResult.setCode(-205);
                skuResult.setMessage("Query inventory failed: JSONException--" + e.getMessage());
                skuResult.setException(e);
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, JSONException:" + LogUtil.getStackTrace(e));
            }

            return skuResult;
        }

        @Override
        protected void onPostExecute(WASkuResult skuResult) {
            super.onPostExecute(skuResult);
            if (!isCancelled() && mmCallback != null) {
                switch (skuResult.getCode()) {
                    case 200:
                        mmCallback.onSuccess(skuResult.getCode(), skuResult.getMessage(), skuResult);
                        break;
                    default:
                        mmCallback.onError(skuResult.getCode(), skuResult.getMessage(), null, skuResult.getException());
                        break;
                }
            }
        }
    }

    private class CreateOrderTask extends AsyncTask<String, Integer, WAPurchaseResult> {

        private WASkuDetails mmSkuDetails;
        private Activity mmActivity;
        private WACallback<WAPurchaseResult> mmCallback;

        public CreateOrderTask(final Activity activity, final WASkuDetails skuDetails, final WACallback<WAPurchaseResult> callback) {
            mmActivity = activity;
            mmSkuDetails = skuDetails;
            mmCallback = callback;
        }

        @Override
        protected void onCancelled(@NonNull WAPurchaseResult purchaseResult) {
            super.onCancelled(purchaseResult);
            if (200 == purchaseResult.getCode()) {
                purchaseResult.setCode(-100);
                purchaseResult.setMessage("Canceled on creating order");
            }
            String userId = WASdkProperties.getInstance().getUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            WAGGPayReporter.getInstance().
                    reportPurchase(userId, serverId, mmSkuDetails == null ? null : mmSkuDetails.getOrderId(), null,
                            purchaseResult, true, null);
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mmCallback != null) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(@NonNull WAPurchaseResult purchaseResult) {
            super.onPostExecute(purchaseResult);
            if (isCancelled()) {
                if (200 == purchaseResult.getCode()) {
                    purchaseResult.setCode(-100);
                    purchaseResult.setMessage("Canceled on creating order");
                }
                String userId = WASdkProperties.getInstance().getUserId();
                String serverId = WASdkProperties.getInstance().getServerId();
                WAGGPayReporter.getInstance().
                        reportPurchase(userId, serverId, mmSkuDetails == null ? null : mmSkuDetails.getOrderId(), null,
                                purchaseResult, true, null);
                if (mmCallback != null) {
                    mmCallback.onCancel();
                }
            } else {
                // Pay
                switch (purchaseResult.getCode()) {
                    case 200:
                        try {
                            startPay(mmActivity, mmSkuDetails, mmCallback);
                        } catch (Exception e) {
                            LogUtil.e(WAGGConstants.TAG, "" + LogUtil.getStackTrace(e));
                            String userId = WASdkProperties.getInstance().getUserId();
                            String serverId = WASdkProperties.getInstance().getServerId();
                            WAGGPayReporter.getInstance().
                                    reportPurchase(userId, serverId, mmSkuDetails == null ? null : mmSkuDetails.getOrderId(), null, purchaseResult, true, null);
                            if (mmCallback != null) {
                                purchaseResult.setCode(400);
                                mmCallback.onError(400, "Open pay flow error: " + e.getMessage(), purchaseResult, e);
                            }
                        }
                        break;
                    default:
                        // No report
                        if (mmCallback != null) {
                            mmCallback.onError(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult, null);
                        }
                        break;
                }
            }
        }

        @Override
        protected WAPurchaseResult doInBackground(String... params) {
            LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Creating order on wa server.");
            WAPurchaseResult purchaseResult = new WAPurchaseResult();
            purchaseResult.setPlatform("GOOGLE");

            if (params == null || params.length < 1) {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Parameter error");
                // No report
                return purchaseResult;
            }
            String extInfo = params[0];

            Inventory inventory;

            try {
                inventory = mHelper.queryInventory(true, null);
                if (inventory != null) {
                    List<String> purchases = inventory.getAllOwnedSkus("inapp");
                    if (purchases.contains(mmSkuDetails.getSku())) {
                        purchaseResult.setCode(-505);
                        purchaseResult.setMessage("You have owned this sku and unconsumed, please try again later");
                        WAGGPayReporter.getInstance().
                                reportPurchase(inventory.getPurchase(mmSkuDetails.getSku()), 1, false);

                        purchases.remove(mmSkuDetails.getSku());
                        for (String sku : purchases) {
                            WAGGPayReporter.getInstance().
                                    reportPurchase(inventory.getPurchase(sku), 1, false);
                        }
                        return purchaseResult;
                    }
                }
            } catch (IabException e) {
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Query inventory error");
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
                return purchaseResult;
            }

            // Initiated pay event.
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_payment")
                    .build()
                    .track(mAppContext);

            //Signature Verification
            String userId = WASdkProperties.getInstance().getUserId();
            String gameUserId = WASdkProperties.getInstance().getGameUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            String cpsChannel = WASdkProperties.getInstance().getChannel();
            String collectionInfo = WASdkProperties.getInstance().getCollectionInfo();
            StringBuilder signSb = new StringBuilder();
            //appId + appKey + channel + clientId + currencyCode + extInfo + orderAmountMicros + productId + sdkVer + serverId + gameUserId + userId + cpsChannel + collectionInfo
            signSb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append("GOOGLE")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(mmSkuDetails.getPriceCurrencyCode())
                    .append(extInfo)
                    .append(mmSkuDetails.getPriceAmountMicros())
                    .append(skuWAProductIdMap.get(mmSkuDetails.getSku()))
                    .append(WAGGVersion.SDK_VER)
                    .append(serverId)
                    .append(gameUserId)
                    .append(userId)
            ;
            if (!StringUtil.isEmpty(cpsChannel)) {
                signSb.append(cpsChannel);
            }
            signSb.append(collectionInfo);

            String osign;
            try {
                osign = WAUtil.getMD5Hex(signSb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Create order request sign error:" + LogUtil.getStackTrace(e));
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Get md5 sign error");
                return purchaseResult;
            }

            try {
                SortedMap<String, Object> reqParams = new TreeMap<>();
                reqParams.put("sdkVer", WAGGVersion.SDK_VER);
                reqParams.put("os", WASdkProperties.getInstance().getOS());
                reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
                reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                reqParams.put("userId", userId);
                reqParams.put("gameUserId", gameUserId);
                reqParams.put("serverId", serverId);
                reqParams.put("channel", "GOOGLE");
                reqParams.put("productId", skuWAProductIdMap.get(mmSkuDetails.getSku()));
                reqParams.put("productName", mmSkuDetails.getTitle());
                reqParams.put("orderAmountMicros", mmSkuDetails.getPriceAmountMicros());
                reqParams.put("currencyCode", mmSkuDetails.getPriceCurrencyCode());
                reqParams.put("extInfo", extInfo);
                if (!StringUtil.isEmpty(cpsChannel)) {
                    reqParams.put("cpsChannel", cpsChannel);
                }
                reqParams.put("collectionInfo", collectionInfo);
                reqParams.put("osign", osign);

                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAGGConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/pay/create_order.do", reqParams);
                String responseString = httpResult.getResponseData();
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--CreateOrder/response data:" + responseString);
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int waResultCode = jsonObject.optInt("code");
                    //Required
                    String message = jsonObject.optString("msg");

                    purchaseResult.setCode(waResultCode);
                    purchaseResult.setMessage(message);

                    if (200 == waResultCode) {
                        //Required
                        String orderId = jsonObject.optString("orderId");
                        //Required
                        String defaultCurrency = jsonObject.optString("defaultCurrency");
                        //Required
                        long defaultAmountMicro = jsonObject.optLong("defaultAmountMicro");
                        //Optional
                        long virtualCoinAmount = jsonObject.optLong("virtualCoinAmount");
                        //Optional
                        String virtualCurrency = jsonObject.optString("virtualCurrency");

                        // New values
                        mmSkuDetails.setDefaultCurrency(defaultCurrency);
                        mmSkuDetails.setDefaultAmountMicro(defaultAmountMicro);
                        mmSkuDetails.setVirtualCoinAmount(virtualCoinAmount);
                        mmSkuDetails.setVirtualCurrency(virtualCurrency);
                        mmSkuDetails.setOrderId(orderId);
                    }
                } else {
                    purchaseResult.setCode(400);
                    purchaseResult.setMessage("Create order failed: Http request error--" + responseString);
                    LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Create order error，response data is null");
                }
            } catch (IOException e) {
                purchaseResult.setCode(-205);
                purchaseResult.setMessage("Create order failed: IOException--" + e.getMessage());
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Create order, IOException:" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                purchaseResult.setCode(-205);
                purchaseResult.setMessage("Create order failed: JSONException--" + e.getMessage());
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Create order, JSONException:" + LogUtil.getStackTrace(e));
            }
            // No report
            return purchaseResult;
        }
    }

    private class PayListener implements IabHelper.OnIabPurchaseFinishedListener {

        private WASkuDetails mmSkuDetails;
        private String mmDeveloperPayload;
        private WACallback<WAPurchaseResult> mmCallback;

        public PayListener(WASkuDetails skuDetails, String developerPayload, WACallback<WAPurchaseResult> callback) {
            mmSkuDetails = skuDetails;
            mmDeveloperPayload = developerPayload;
            mmCallback = callback;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            String message;
            WAPurchaseResult purchaseResult = new WAPurchaseResult();
            if (result.isSuccess()) {
                purchaseResult.setCode(200);
                message = "Pay success.";
                purchaseResult.setMessage(message);
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Pay success:" + purchase);
            } else if (-1005 == result.getResponse() || 1 == result.getResponse()
                    || (purchase != null && 1 == purchase.getPurchaseState())) {
                purchaseResult.setCode(-100);
                message = "Pay canceled.";
                purchaseResult.setMessage(message);
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay canceled");
                if (mmCallback != null) {
                    mmCallback.onCancel();
                }
            } else if (3 == result.getResponse()) {
                purchaseResult.setCode(-305);
                message = "Pay error, google billing service unavailable";
                purchaseResult.setMessage(message);
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay error");
                if (mmCallback != null) {
                    mmCallback.onError(-305, message, purchaseResult, null);
                }
            } else if (7 == result.getResponse()) {
                purchaseResult.setCode(400);
                message = "Pay failed.";
                purchaseResult.setMessage(message);
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Pay failed: item already owned");
                if (mmCallback != null) {
                    mmCallback.onError(-505, "item already owned", purchaseResult, null);
                }
            } else {
                purchaseResult.setCode(400);
                message = "Pay failed.";
                purchaseResult.setMessage(message);
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay error:" + result.getMessage());
                if (mmCallback != null) {
                    mmCallback.onError(400, "Pay error:" + result.getMessage(), purchaseResult, null);
                }
            }
            String developerPayload = purchase == null ? mmDeveloperPayload : purchase.getDeveloperPayload();
            if (developerPayload == null) {
                developerPayload = mmDeveloperPayload;
            }
            if (purchase != null) {
                purchaseResult.setItemType(purchase.getItemType());
                purchaseResult.setPackageName(purchase.getPackageName());
                purchaseResult.setSku(purchase.getSku());
                purchaseResult.setPurchaseTime(purchase.getPurchaseTime());
                purchaseResult.setPurchaseState(purchase.getPurchaseState());
                purchaseResult.setDeveloperPayload(developerPayload);
                purchaseResult.setOrderId(purchase.getOrderId());
                purchaseResult.setToken(purchase.getToken());
                purchaseResult.setOriginalJson(purchase.getOriginalJson());
                purchaseResult.setSignature(purchase.getSignature());
            }
            if (mmSkuDetails != null) {
                //Price in micro-units, where 1,000,000 micro-units equal one unit of the currency. For example, if price is "€7.99", price_amount_micros is "7990000".
                purchaseResult.setPriceAmountMicros(mmSkuDetails.getPriceAmountMicros());
                //Currency ISO 4217 code associated with the price.
                purchaseResult.setPriceCurrencyCode(mmSkuDetails.getPriceCurrencyCode());
                purchaseResult.setDefaultAmountMicro(mmSkuDetails.getDefaultAmountMicro());
                purchaseResult.setDefaultCurrency(mmSkuDetails.getDefaultCurrency());
            }

            try {
                JSONObject jsonObject = new JSONObject(developerPayload);
                String userId = jsonObject.optString("userId");
                String serverId = jsonObject.optString("serverId");
                String orderId = jsonObject.optString("orderId");
                long virtualCoinAmount = jsonObject.optLong("vA");
                String virtualCurrency = jsonObject.optString("vC");
                purchaseResult.setVirtualCoinAmount(virtualCoinAmount);
                purchaseResult.setVirtualCurrency(virtualCurrency);

                // Report
                reportPurchaseResult(userId, serverId, orderId, purchase, purchaseResult, result.isSuccess() ? mmCallback : null);
            } catch (JSONException e) {
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                if (mmCallback != null) {
                    mmCallback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), purchaseResult, e);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {

        public static final int MSG_UNLOCK = 0x100;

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
