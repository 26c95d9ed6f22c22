/*
 * Reports Google Play in-app purchases to a payment reporter that is loaded by reflection from the
 * class "com.wa.sdk.wa.pay.WAPayReporter", and consumes each purchase once its report succeeds.
 * initialize sets up the billing helper, creates and initializes the reflected reporter, and
 * registers an observer on it. The reportPurchase overloads build a WAPayReportBean and forward it
 * through reflection. The observer's callbacks then queue consumes, or cache beans and schedule
 * retries. Consumes run one at a time from a FIFO queue that is gated by mConsuming and
 * mGoogleIabUsable; each successful consume sends tracking events. When billing setup succeeds,
 * the queue is drained and an inventory query re-reports every owned "inapp" purchase.
 */
package com.wa.sdk.gg.pay;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.gg.pay.billing.IabHelper;
import com.wa.sdk.gg.pay.billing.IabResult;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.wa.sdk.gg.WAGGConstants.TAG;

/**
 * Process-wide singleton; all billing, queue and reporter state lives in this one instance.
 */
public class WAGGPayReporter {

    /**
     * Key under which the Google Purchase is attached to a report bean, so the observer can read
     * it back and consume that purchase after the report.
     */
    private static final String EXTRA_GOOGLE_PURCHASE = "extra_google_purchase";

    private static WAGGPayReporter mInstance = null;
    private Context mAppContext;

    private WAGGPayReporter() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls build only one instance;
     * the return reads the field after the lock is released.
     */
    public static WAGGPayReporter getInstance() {
        synchronized (WAGGPayReporter.class) {
            if (mInstance == null) {
                mInstance = new WAGGPayReporter();
            }
        }
        return mInstance;
    }

    // The helper object
    private IabHelper mHelper;
    /**
     * Purchases waiting to be consumed: consumePurchase appends at the tail and notifyConsume
     * takes from the head, so consumes run in report order.
     */
    private final Deque<Purchase> mConsumeQueue = new ArrayDeque<>();

    // Whether Google In-app Billing setup has succeeded
    private boolean mGoogleIabUsable = false;
    /**
     * True while a consumeAsync call, including its single retry, is outstanding; it keeps
     * consumes to one at a time.
     */
    private boolean mConsuming = false;

    /**
     * Makes initialize run its body once and makes both purchase-based reportPurchase overloads
     * throw if called before it.
     */
    private boolean mInitialized = false;

    /**
     * Order matters: mAppContext must be set before checkIabHelper, which passes it to
     * initIabHelper, and the reflected reporter must exist before registerReportObserver, which
     * does nothing while it is null. A failure in initWAPayReporter is only logged and
     * mInitialized still becomes true, so later forwarding calls skip their work or report error
     * 400.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            mAppContext = context.getApplicationContext();
            checkIabHelper();
            try {
                initWAPayReporter(context);
            } catch (Exception e) {
                LogUtil.e(TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
            registerReportObserver(mReportObserver);

            mInitialized = true;
        }

    }

    /**
     * Builds the bean from the purchase's developer payload JSON: userId, serverId, orderId and
     * the amount fields come from the payload, and the platform order id and token come from the
     * Purchase. Missing keys become "" or 0 through optString and optLong. An empty payload, or
     * one that is not JSON, is logged and nothing is reported. The inventory listener calls this
     * with status 1 and retry true.
     */
    public void reportPurchase(Purchase purchase, int status, boolean retry) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        if (purchase == null) {
            LogUtil.e(TAG, "WAGGPay--Purchase data is null, report action abort!");
            return;
        }
        // Any pending retry is cancelled before a fresh report; this overload keys it by the
        // Google order id, not the payload's orderId.
        cancelRetryIfNeeded(purchase.getOrderId());

        // Rebuilds the billing helper if it is missing or disposed, so the consume that may follow
        // has a helper to use.
        checkIabHelper();

        final String payLoad = purchase.getDeveloperPayload();
        if (StringUtil.isEmpty(payLoad)) {
            LogUtil.e(TAG, "WAGGPay--Developer payload data is null, report action abort!");
            return;
        }
        LogUtil.d(TAG, "WAGGPay--" + "Developer payload: " + payLoad);

        try {
            JSONObject customJson = new JSONObject(payLoad);
            final String userId = customJson.optString("userId");
            final String serverId = customJson.optString("serverId");
            final String orderId = customJson.optString("orderId");
            final long defaultAmountMicros = customJson.optLong("priceAmountMicros");
            // Both "priceAmountMicros" and "pA" are read and passed to the bean as separate
            // amounts.
            final long priceAmountMicros = customJson.optLong("pA");
            final long virtualCoinAmount = customJson.optLong("vA");
            final String virtualCurrency = customJson.optString("vC");

            WAPayReportBean payReportBean = new WAPayReportBean("GOOGLE", userId, serverId, orderId,
                    defaultAmountMicros, priceAmountMicros, virtualCoinAmount, virtualCurrency, status);
            payReportBean.setPlatformOrderId(purchase.getOrderId());
            payReportBean.setPlatformPayToken(purchase.getToken());
            payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
            // The attached Purchase is what onReportSuccess later reads back; without it, a
            // successful report triggers no consume.
            payReportBean.putExtra(EXTRA_GOOGLE_PURCHASE, purchase);

            // extVerifyInfo carries the original purchase JSON and its signature; if building it
            // fails, only this extra is dropped and the report still goes out.
            try {
                JSONObject purchaseData = new JSONObject();
                purchaseData.putOpt("purchaseData", purchase.getOriginalJson());
                purchaseData.putOpt("dataSignature", purchase.getSignature());
                payReportBean.putExtra("extVerifyInfo", purchaseData.toString());
            } catch (JSONException e) {
                LogUtil.e(WAGGConstants.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
            // retry is passed as the saveLocal argument, and no callback is given.
            reportPurchase(payReportBean, retry, null);
        } catch (JSONException e) {
            LogUtil.e(TAG, "WAGGPay--" + "Parse developer payload data error:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Takes the identifiers from the caller and the amounts and platform order id from
     * purchaseInfo; the order status is mapped from the purchase result code through
     * WAPayReportResult.fromPayStatus. purchase may be null: then no token and no extVerifyInfo
     * are set, and the extra stored at EXTRA_GOOGLE_PURCHASE is null, so a successful report
     * consumes nothing.
     */
    public void reportPurchase(String userId, String serverId, String orderId, final Purchase purchase, @NonNull WAPurchaseResult purchaseInfo, boolean retry, WACallback<WAPayReportResult> callback) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        // Here the pending retry is keyed by the caller's orderId.
        cancelRetryIfNeeded(orderId);
        checkIabHelper();

        final int orderStatus = WAPayReportResult.fromPayStatus(purchaseInfo.getCode());
        final WAPayReportBean payReportBean = new WAPayReportBean("GOOGLE", userId, serverId, orderId,
                purchaseInfo.getDefaultAmountMicro(), purchaseInfo.getPriceAmountMicros(),
                purchaseInfo.getVirtualCoinAmount(), purchaseInfo.getVirtualCurrency(), orderStatus);
        payReportBean.setPlatformOrderId(purchaseInfo.getOrderId());
        if (purchase != null) {
            payReportBean.setPlatformPayToken(purchase.getToken());
            try {
                JSONObject purchaseData = new JSONObject();
                purchaseData.putOpt("purchaseData", purchase.getOriginalJson());
                purchaseData.putOpt("dataSignature", purchase.getSignature());
                payReportBean.putExtra("extVerifyInfo", purchaseData.toString());
            } catch (JSONException e) {
                LogUtil.e(WAGGConstants.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
        }
        payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        payReportBean.putExtra(EXTRA_GOOGLE_PURCHASE, purchase);
        reportPurchase(payReportBean, retry, callback);
    }


    /**
     * getIdentifier returns 0 when the string resource is absent; then no helper is built, mHelper
     * keeps its old value, and checkIabHelper tries again on each later call.
     */
    private void initIabHelper(Context context) {
        // The public key is read from the "google_base64EncodedPublicKey" string resource
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        int keyResId = resources.getIdentifier("google_base64EncodedPublicKey", "string", packageName);
        if (keyResId != 0) {
            final String key = resources.getString(keyResId);
            mHelper = new IabHelper(context, key);

            // Debug logging follows the SDK debug mode
            mHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), TAG);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mGoogleIabUsable = false;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // On success, queued consumes start first, then an inventory query with
                    // details (true) finds purchases that are still owned.
                    if (result.isSuccess()) {
                        mGoogleIabUsable = true;
                        LogUtil.d(TAG, "WAGGPay--" + "Google In-app Billing is setup OK");
                        // Purchases queued while billing was not usable are consumed now.
                        notifyConsume();
                        mHelper.queryInventoryAsync(true, mQueryInventoryFinishedListener);
                    } else {
                        LogUtil.e(TAG, "WAGGPay--" + "Google In-app Billing setup failed: " + result);
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    // After a disconnect, consumes stay queued until a new setup succeeds; the
                    // flag is set to true only in onIabSetupFinished.
                    mGoogleIabUsable = false;
                }
            });
        }
    }


    /**
     * Each owned "inapp" purchase is reported again with status 1 and retry true, and a successful
     * report then queues its consume. For example, two purchases left unconsumed from an earlier
     * session are both reported and, on success, consumed in report order.
     */
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d(TAG, "WAGGPay--" + "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e(TAG, "WAGGPay--" + "Failed to query inventory: " + result);
                return;
            }

            LogUtil.d(TAG, "WAGGPay--" + "Query inventory was successful.");
            if (inventory != null) {
                for (Purchase needConsumePurchase : inventory.getAllOwnedPurchases("inapp")) {
                    reportPurchase(needConsumePurchase, 1, true);
                }

                Log.d(TAG, "WAGGPay--" + "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /**
     * A new helper is built only when there is none or it is disposed; a live helper whose setup
     * failed is kept as is.
     */
    private void checkIabHelper() {
        if (mHelper == null || mHelper.isDisposed()) {
            initIabHelper(mAppContext);
        }
    }

    /**
     * A null purchase is ignored; any other purchase is queued, and a consume starts now if none
     * is outstanding.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase != null) {
            mConsumeQueue.offerLast(purchase);
            notifyConsume();
        }
    }

    /**
     * Starts a consume only when none is outstanding. While billing is not usable the queue is
     * kept, and the setup that makes it usable calls here again.
     */
    private void notifyConsume() {
        // Nothing starts while a consume is outstanding or the queue is empty.
        if (!mConsuming && !mConsumeQueue.isEmpty()) {
            // May build a new helper, which clears mGoogleIabUsable until its setup finishes; in
            // that case the purchase stays queued and the setup listener calls back here.
            checkIabHelper();
            // The head is taken only when billing is usable, so the queue keeps its items while it
            // is not.
            final Purchase toConsume = mGoogleIabUsable ? mConsumeQueue.pollFirst() : null;
            if (toConsume != null) {
                // Set before consumeAsync so that a nested notifyConsume, reached through a
                // callback, cannot start a second consume.
                mConsuming = true;
                mHelper.consumeAsync(toConsume, mFirstConsumeFinishedListener);
            }
        }
    }

    /**
     * First attempt. Success or response 8 frees the slot and moves on. Any other error retries
     * once through mRetryConsumeFinishedListener, and mConsuming stays true meanwhile; without
     * usable billing there is no retry and the slot is freed.
     */
    private IabHelper.OnConsumeFinishedListener mFirstConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The purchase was already removed from the queue by pollFirst, so no failure branch puts
        // it back.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // successfully consumed, notify next
                mConsuming = false;
                LogUtil.d(TAG, "WAGGPay--" + "Purchase consume success: " + purchase.toString());
                notifyConsume();

                trackEvent(purchase);
            } else {
                LogUtil.d(TAG, "WAGGPay--" + "Purchase consume error: " + purchase.toString());
                // Response 8 ends the attempts for this purchase at once, with no retry.
                if (8 == result.getResponse()) {
                    // won't retry any more, notify next
                    mConsuming = false;
                    notifyConsume();
                } else if (mGoogleIabUsable) {
                    // maybe is a temp issue, retry first time
                    mHelper.consumeAsync(purchase, mRetryConsumeFinishedListener);
                } else {
                    // Billing is not usable, so the slot is freed without a retry; the purchase is
                    // not re-queued, and the next consume waits for a successful setup.
                    mConsuming = false;
                }
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mRetryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The slot is freed whatever the result, so one purchase gets at most two consume
            // attempts before the queue moves on.
            mConsuming = false;
            if (result.isSuccess()) {
                // successfully consumed, do other stuff
                trackEvent(purchase);
            }
            // else could not consume, won't retry any more
            // notify next
            notifyConsume();
        }
    };

    private WAPayReportObserver mReportObserver = new WAPayReportObserver() {
        @Override
        protected void onReportSuccess(WAPayReportBean reportBean) {
            // Beans from other platforms are ignored.
            if (reportBean != null && "GOOGLE".equals(reportBean.getPlatform())) {
                // Cache entries are keyed by the bean's order id and are removed after a
                // successful report, so the report is not retried from the cache.
                deleteFromMemoryCache(reportBean.getOrderId());
                deleteFromDiskCache(reportBean.getOrderId());

                final Purchase purchase = (Purchase) reportBean.getExtra(EXTRA_GOOGLE_PURCHASE);
                final int orderStatus = reportBean.getOrderStatus();
                // Only status 1 leads to a consume; beans with any other status are reported, but
                // their purchase stays unconsumed.
                if (purchase != null && 1 == orderStatus) {
                    // consume the reported purchase
                    consumePurchase(purchase);
                }
            }
        }

        @Override
        protected void onReportError(WAPayReportBean reportBean, boolean shouldRetry) {
            if (reportBean != null && "GOOGLE".equals(reportBean.getPlatform())) {
                // When shouldRetry is false, nothing is done here: no consume, no cache change and
                // no retry.
                if (shouldRetry) {
                    final long purchaseTime = reportBean.getPurchaseTime();
                    final long now = System.currentTimeMillis();
                    // older than seven days: consume and drop from the caches
                    if (now - purchaseTime > 604800000L) {
                        final Purchase purchase = (Purchase) reportBean.getExtra(EXTRA_GOOGLE_PURCHASE);
                        if (purchase != null) {
                            consumePurchase(purchase);
                        }
                        deleteFromMemoryCache(reportBean.getOrderId());
                        deleteFromDiskCache(reportBean.getOrderId());
                    } else {
                        // The reflected reporter computes the next duration from the current one;
                        // the bean is saved with the new value before retryReport runs.
                        reportBean.setDuration(getDuration(reportBean.getDuration()));
                        saveToMemoryCache(reportBean);
                        saveToDiskCache(reportBean);
                        retryReport(reportBean);
                    }
                }
            }
        }
    };

    //WAPayReporter
    private Object mWAPayReporterObject = null;

    /**
     * Throws if the class or either method is missing, and the caller catches this.
     * mWAPayReporterObject is assigned before initialize is invoked, so it can be set even if that
     * invocation fails.
     */
    public void initWAPayReporter(Context context) throws Exception {
        Class<?> clzz = Class.forName("com.wa.sdk.wa.pay.WAPayReporter");
        Method method = clzz.getDeclaredMethod("getInstance");
        mWAPayReporterObject = method.invoke(null);

        method = clzz.getDeclaredMethod("initialize", Context.class);
        method.invoke(mWAPayReporterObject, context);
    }

    /**
     * The forwarding methods below share one pattern: getDeclaredMethod is looked up on the
     * runtime class of the reflected reporter, finding only methods declared on that class itself,
     * and any failure is logged and swallowed.
     */
    public void registerReportObserver(WAPayReportObserver reportObserver) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("registerReportObserver", WAPayReportObserver.class);
                method.invoke(mWAPayReporterObject, reportObserver);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Without the reflected reporter, or when the reflective call fails, the callback, if any,
     * gets code 400; an exception thrown inside the invoked method arrives wrapped and follows the
     * same path.
     */
    public void reportPurchase(WAPayReportBean payReportBean, boolean saveLocal, WACallback<WAPayReportResult> callback) {
        if (mWAPayReporterObject == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
        } else {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("reportPurchase", WAPayReportBean.class, boolean.class, WACallback.class);
                method.invoke(mWAPayReporterObject, payReportBean, saveLocal, callback);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
                if (callback != null) {
                    callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, e);
                }
            }
        }
    }

    /**
     * Asks the reflected reporter to schedule another attempt for this bean; it is called only
     * after the bean has been saved to both caches.
     */
    public void retryReport(WAPayReportBean reportBean) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("retryReport", WAPayReportBean.class);
                method.invoke(mWAPayReporterObject, reportBean);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Called at the start of each purchase-based reportPurchase, before the new report is built.
     */
    public void cancelRetryIfNeeded(String orderId) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("cancelRetryIfNeeded", String.class);
                method.invoke(mWAPayReporterObject, orderId);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Memory and disk caches are always written together by the observer, memory first.
     */
    public void saveToMemoryCache(WAPayReportBean reportBean) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("saveToMemoryCache", WAPayReportBean.class);
                method.invoke(mWAPayReporterObject, reportBean);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    public void saveToDiskCache(WAPayReportBean reportBean) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("saveToDiskCache", WAPayReportBean.class);
                method.invoke(mWAPayReporterObject, reportBean);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Deletions are paired with disk deletions in both observer branches, so the two caches stay
     * in step.
     */
    public void deleteFromMemoryCache(String orderId) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("deleteFromMemoryCache", String.class);
                method.invoke(mWAPayReporterObject, orderId);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    public void deleteFromDiskCache(String orderId) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("deleteFromDiskCache", String.class);
                method.invoke(mWAPayReporterObject, orderId);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * The result is converted through String.valueOf and then Long.valueOf; for example, a
     * returned 30000 becomes "30000" and then 30000L. On any failure, the input duration is
     * returned unchanged.
     */
    public long getDuration(long varDuration) {
        if (mWAPayReporterObject != null) {
            try {
                Method method = mWAPayReporterObject.getClass().getDeclaredMethod("getDuration", long.class);
                Object object = method.invoke(mWAPayReporterObject, varDuration);
                varDuration = Long.valueOf(String.valueOf(object));
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
        return varDuration;
    }

    /**
     * Reads a field of the reflected reporter by name, after making it accessible; it returns null
     * when the reporter is absent or the lookup fails.
     */
    public Object getFieldValue(String fieldName) {
        Object value = null;
        if (mWAPayReporterObject != null) {
            try {
                Field field = mWAPayReporterObject.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(mWAPayReporterObject);
            } catch (Exception e) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPayReporter--" + "Dependence of WA Sdk,you need integrate WA Sdk first \n" + LogUtil.getStackTrace(e));
            }
        }
        return value;
    }

    /**
     * Runs only after a successful consume and reads its event values from the developer payload;
     * a payload that is not JSON is logged and nothing is tracked.
     */
    private void trackEvent(Purchase data) {
        try {
            JSONObject customJson = new JSONObject(data.getDeveloperPayload());

            final String userId = customJson.optString("userId");
            final String serverId = customJson.optString("serverId");
            final String orderId = customJson.optString("orderId");
            final String productId = customJson.optString("productId");
            final String productName = customJson.optString("pN");
            final String currencyType = customJson.optString("pC");
            // The event amount comes from "priceAmountMicros" converted by WAUtil.microsToDollar,
            // and it is used as both the default value and currencyAmount.
            final float currencyAmount = WAUtil.microsToDollar(customJson.optLong("priceAmountMicros"));

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("userId", userId);
            eventValues.put("serverId", serverId);
            eventValues.put("transactionId", orderId);
            eventValues.put("paymentType", "GOOGLE");
            eventValues.put("currencyType", currencyType);
            eventValues.put("currencyAmount", currencyAmount);
            eventValues.put("virtualCoinAmount", customJson.optLong("vA"));
            eventValues.put("virtualCurrency", customJson.optString("vC"));
            eventValues.put("iapId", productId);
            eventValues.put("iapName", productName);
            // Each consumed purchase counts as a single item.
            eventValues.put("iapAmount", 1);
            eventValues.put("level", WASdkProperties.getInstance().getLevel());

            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_payment")
                    .setDefaultValue(currencyAmount)
                    .setDefaultEventValues(eventValues)
                    .disableChannel("WINGA")
                    .build();
            WATrackProxy.trackEvent(mAppContext, event);

            // Chartboost tracking is optional: the component's value is a class name, and the
            // seven-string method is invoked on a new instance of that class. Any failure is only
            // logged.
            WAComponent mAdComponent = WASdkProperties.getInstance().getComponent("CHARTBOOST", "TRA");
            if (mAdComponent == null) {
                LogUtil.e(WAGGConstants.TAG, "WAGGPay--" + "Chartboost track not supported");
            } else {
                try {
                    Class<?> adClass = Class.forName(mAdComponent.getValue());
                    Method method = adClass.getMethod("trackInAppGooglePlayPurchaseEvent", String.class, String.class, String.class, String.class, String.class, String.class, String.class);
                    String productDescription = customJson.optString("productDesc");
                    // The price string joins the currency and the float amount with a space; for
                    // example, "USD" and 0.99 give "USD 0.99".
                    String productPrice = currencyType + " " + currencyAmount;
                    method.setAccessible(true);
                    method.invoke(adClass.newInstance(), productName, productDescription, productPrice, currencyType, data.getSku(), data.getOriginalJson(), data.getSignature());
                } catch (Exception e) {
                    LogUtil.e(WAGGConstants.TAG, "WAGGPay--" + "Chartboost track not supported");
                    LogUtil.e(WAGGConstants.TAG, "WAGGPay--" + "exception:" + LogUtil.getStackTrace(e));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(WAGGConstants.TAG, LogUtil.getStackTrace(e));
        }
    }

}
