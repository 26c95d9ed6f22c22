/*
 * Binds the Play billing service in startSetup, then uses the shared mService reference for
 * queries, purchases and consumption. The connection callbacks and dispose set and clear that
 * reference. A purchase spans two calls: launchPurchaseFlow stores the request code and listener,
 * and handleActivityResult matches them, verifies the returned signature against the base64 public
 * key and reports the result once. queryInventory blocks and throws IabException, while
 * queryInventoryAsync and consumeAsync do the work on a new thread and post the listener call
 * through a main-looper Handler. Response codes come from the service or are the helper's own
 * negative codes.
 */
package com.wa.sdk.gg.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) for "inapp" items: binds it, checks
 * billing, queries owned purchases and product details, runs the purchase flow and consumes.
 * Purchases are kept only when their signature verifies with the app's public key. Async calls run
 * on their own thread and answer on the main thread.
 */
public class IabHelper {

    /**
     * Called once the bind attempt is answered, with the isBillingSupported code, or with 3 when
     * bindService refuses.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        /**
         * Called when the connection drops. mService is already null by then, so a queryInventory
         * made before a reconnect throws with code 3.
         */
        void onServiceDisconnected();
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Every service call here and every Purchase or SkuDetails built here uses this one item type.
     */
    private static final String ITEM_TYPE = "inapp";

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper, so async results reach listeners on the main thread whichever
     * thread created the helper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug = false;
    private String mTag = "IabHelper";
    private boolean mDisposed = false;
    /**
     * Volatile because onServiceDisconnected and dispose clear it while worker threads read it.
     * The query and consume paths copy it to a local once and null-check the copy.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * Together with mPurchaseListener, this is the pending-purchase state shared by
     * launchPurchaseFlow and handleActivityResult. Only one purchase can be pending, and a second
     * launch overwrites the first.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context means the helper and its binding do not hold on to the
        // Activity that created them.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebug = enable;
        mTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // 3 is the billing-unavailable code, reported when asInterface yields no service.
                int response = 3;
                try {
                    if (mService != null) {
                        // API version 3 is passed in every service call in this class.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE);
                    }
                } catch (RemoteException e) {
                    // The helper's code for a remote failure.
                    response = -1001;
                }
                logDebug("Billing setup: " + response);
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful" : "Billing unavailable"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                listener.onServiceDisconnected();
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A false return means nothing answered the intent. The connection is dropped so dispose
        // will not unbind something never bound, and the listener hears 3 at once.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device"));
        }
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    public void dispose() {
        // Only sets the flag, which isDisposed exposes to callers.
        mDisposed = true;
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
        // With no listener left, a later handleActivityResult returns false instead of calling
        // into a disposed owner.
        mPurchaseListener = null;
    }

    /** Must run on the main thread; failures to start are reported to the listener. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE, developerPayload);
            // A bundle without RESPONSE_CODE reads as 0 and counts as success.
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the intent starts so that the later result, arriving through
            // handleActivityResult, can be matched to this call.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in intent and zero flags launch the pending intent unchanged.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared so that a failed start leaves no pending purchase for handleActivityResult
            // to match.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(-1001, "Failed to start the purchase: " + e), null);
        }
    }

    /** Finishes the purchase flow started with requestCode; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for foreign request codes and also when no purchase is pending, so callers
        // can pass every activity result through.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback so one purchase is reported at most once, even if the
        // listener starts another purchase.
        mPurchaseListener = null;
        // Cancel takes precedence, a missing Intent gives -1002, and otherwise the service's code
        // is used, defaulting to 0. Example: RESULT_OK with RESPONSE_CODE 7 reports 7 and no
        // purchase.
        int response = resultCode == Activity.RESULT_CANCELED ? -1005
                : data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        if (response == 0) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // Code 0 stands only with RESULT_OK and a verified signature. For example, a
                // resultCode other than OK or CANCELED with RESPONSE_CODE 0 still ends as -1002.
                if (resultCode == Activity.RESULT_OK && verify(json, signature)) {
                    purchase = new Purchase(ITEM_TYPE, json, signature);
                }
            } catch (JSONException e) {
                logDebug("Bad purchase data: " + e);
            }
            // This one branch covers failed verification, a non-OK result and unparsable JSON
            // alike.
            if (purchase == null) {
                response = -1002;
            }
        }
        logDebug("Purchase finished: " + response + ", " + purchase);
        listener.onIabPurchaseFinished(new IabResult(response, response == 0 ? "Success" : "Purchase failed"), purchase);
        return true;
    }

    /** Blocking: the owned purchases and, if asked, the details of the owned skus and moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Read once so that a disconnect during the query cannot null the reference halfway
        // through.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(3, "Billing service not set up");
        }
        Inventory inv = new Inventory();
        String pkg = mContext.getPackageName();
        try {
            // check throws IabException carrying the service's code when the service refuses.
            Bundle owned = check(service.getPurchases(3, pkg, ITEM_TYPE, null));
            // The two lists are parallel: entry i of the data list is signed by entry i of the
            // signature list.
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                // Purchases that fail verification are dropped without an error, so the inventory
                // holds only verified purchases.
                if (verify(data.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE, data.get(i), signatures.get(i)));
                }
            }
            // Details are requested for the owned skus plus moreSkus, passed as they are even if a
            // sku appears in both.
            ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus(ITEM_TYPE));
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            // Skipped when there is nothing to ask for, for example no purchases and no moreSkus.
            if (querySkuDetails && !skus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                // Each DETAILS_LIST entry is one product's JSON.
                for (String json : check(service.getSkuDetails(3, pkg, ITEM_TYPE, query)).getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(ITEM_TYPE, json));
                }
            }
        } catch (RemoteException e) {
            // Remote failures map to -1001 and unparsable JSON to -1002, the same codes
            // handleActivityResult uses.
            throw new IabException(-1001, "Remote exception while querying inventory: " + e);
        } catch (JSONException e) {
            throw new IabException(-1002, "Bad response while querying inventory: " + e);
        }
        return inv;
    }

    /**
     * Same as the three-argument form with no extra skus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread; calls are neither queued nor limited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = null;
                // Stays success unless queryInventory throws. On failure the listener gets the
                // exception's result and a null inventory.
                IabResult result = new IabResult(0, "Inventory refresh successful");
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final Inventory found = inv;
                final IabResult done = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(done, found);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1001 when the service is gone or the remote call throws.
                int response = -1001;
                try {
                    IInAppBillingService service = mService;
                    if (service != null) {
                        // The purchase token names what to consume, and the service answers 0 on
                        // success.
                        response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    }
                } catch (RemoteException e) {
                    logDebug("Consume failed: " + e);
                }
                // Built on the worker thread; only the listener call is posted to the main thread.
                final IabResult result = new IabResult(response, response == 0 ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the bundle unchanged on code 0 so calls can be chained. A missing code reads as 0.
     */
    private static Bundle check(Bundle reply) throws IabException {
        int response = reply.getInt("RESPONSE_CODE");
        if (response != 0) {
            throw new IabException(response, "Billing service refused the query");
        }
        return reply;
    }

    /**
     * The public key is decoded and parsed again on every call.
     */
    private boolean verify(String data, String signature) {
        try {
            // Any failure, such as null data, bad base64 or a bad key, is caught below and counts
            // as not verified.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            s.update(data.getBytes());
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebug) {
            // The prefix marks helper lines under whatever tag the caller set.
            Log.d(mTag, "IabHelper--" + msg);
        }
    }
}
