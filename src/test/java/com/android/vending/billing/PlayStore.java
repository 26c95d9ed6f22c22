package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowActivity;

/**
 * The device's Play Store, as the tests and the example give it to the app: the billing service's
 * intent is bound to a stand-in, and the user leaves the purchase screen the app opened.
 */
public final class PlayStore {

    public static BillingService install(Application app) {
        BillingService service = new BillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
        return service;
    }

    /** Returns false if the activity opened no purchase screen. */
    public static boolean leavePurchaseScreen(Activity activity, BillingService service) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent data = service.purchaseScreenResult();
        if (request == null || data == null) return false;
        int resultCode = data.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
        return true;
    }
}
