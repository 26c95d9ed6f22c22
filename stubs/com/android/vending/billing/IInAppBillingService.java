/*
 * Stand-in for the Play Store's in-app billing service interface (version 3), which apps build from
 * the service's AIDL file; written here as plain Java with the calls IabHelper makes. Every reply
 * Bundle holds "RESPONSE_CODE" (0 OK, 3 billing unavailable, 4 item unavailable, 7 already owned,
 * 8 not owned). In-process only: asInterface returns the local binder.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle: "ITEM_ID_LIST"; reply: "DETAILS_LIST", one JSON per known sku. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Reply: "BUY_INTENT", a PendingIntent of the purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Reply: "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST" of the owned purchases. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
