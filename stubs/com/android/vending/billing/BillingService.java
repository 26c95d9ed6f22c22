/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's, reached by binding
 * "com.android.vending.billing.InAppBillingService.BIND"). The device hands it to the app: under
 * Robolectric the tests bind that intent to an instance. It sells the skus of its catalogue, owns
 * what was paid until it is consumed, and signs purchases with its key, whose public half is the
 * app's string google_base64EncodedPublicKey. A purchase comes back unpaid (the user backs out);
 * only test code calls setPaid(true).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
    /** Catalogue: sku, title, price in micros, currency. */
    private static final Object[][] SKUS = {{"com.welneza.lordofstar.gems60", "60 Gems", 990000L, "USD"}};
    private static final String KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKqp7co3Gosxq11VlyXpRBx8kicnjV8QDkP0xLDb3PNOw/g0tzderj+yUAaWhvhq8o5U7V3Kf5edB1YahGqeT7SRkbCKRdtJI7ycHTTUfcP88G01CJF9ZrgnjgxUb1sYGeUo5f4cZG5RM6xo578NoTCkeeN8O+ZTbb5S5GhzZH0lAgMBAAECgYAbXcZYr79c5KkS/V+QX7hhTQRurOP5g2yWLxC/P3JNvaqlCWb7xP3yDtjQRaD9AsFEW4/4gzk0iaSchQIIyrwC+GgO9RdwmWiNrWE5XyyzJoyvuPhNCSN/WKLt2pcp6tVMUmdak8geEOD6ZadTMzmRBx3BIlC4A0QfIDgXxBAzoQJBAMrYtE9rIRRq9UTCCE7qNkXGpsTlg7JKsmrgRSMVebTVuzOGMYSKG/gt5LCYMua8cpABW53wB4e0kUEbRnz78RkCQQDXYlocJqpNcYw4kUJjLZ+EQS21cNXgVqUx3lDWwWw3REgsGEdKo4oh5QiTUIaC6D6DlRlYUc5gohj20FG6lLHtAkByKuHhSTSHH2QIXQT8FYqSXyqB64PiF3Sv/qYrBu1HQHxqlX7NUEZJutraIe+UOkBomLsN+4jhclnGwSk9MzgRAkBaEYj5KLoi9I7cwPHwI44HcnI449ysmc8vEXbgt7YXTniX5/c4ITeMgQibAhud9pzdzaXxpxQUmPSzkd37ll7pAkApjkUxRqaGvn+x6GTQ/8Bd8WZ0WkXxAwKFc3u5uqgkUraE2JfgKIUWVfSdLfi1lQRIu6Kg4KXyoQ2vSXvx0a/v";
    private static boolean sPaid;

    private final Context mContext;
    /** Owned purchases, by sku: purchase JSON, its signature, its token. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    /** The purchase screen on show: sku, developer payload, package. */
    private String[] mScreen;
    private int mOrders;

    public BillingService(Context context) {
        mContext = context;
    }

    /** Test code alone: whether the user pays on the purchase screen. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Object[] item = find(sku);
            if (item != null) {
                long micros = (Long) item[2];
                details.add(json("productId", sku, "type", type, "title", item[1], "description", item[1],
                        "price", item[3] + " " + String.format("%.2f", micros / 1e6),
                        "price_amount_micros", micros, "price_currency_code", item[3]));
            }
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (find(sku) == null) return reply(4);
        if (mOwned.containsKey(sku)) return reply(7);
        mScreen = new String[]{sku, developerPayload, packageName};
        Bundle reply = reply(0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    /** The user leaves the purchase screen: the result data it returns to the app (RESPONSE_CODE 1 if unpaid), null if none is open. */
    public synchronized Intent purchaseScreenResult() {
        Intent data = new Intent();
        String[] screen = mScreen;
        mScreen = null;
        if (screen == null) return null;
        if (!sPaid) return data.putExtra("RESPONSE_CODE", 1);
        String purchase = json("orderId", "GPA." + (1000 + ++mOrders), "packageName", screen[2], "productId", screen[0],
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", screen[1],
                "purchaseToken", "token." + mOrders);
        String[] owned = {purchase, sign(purchase), "token." + mOrders};
        mOwned.put(screen[0], owned);
        return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", owned[0])
                .putExtra("INAPP_DATA_SIGNATURE", owned[1]);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] owned : mOwned.values()) {
            data.add(owned[0]);
            signatures.add(owned[1]);
        }
        Bundle reply = reply(0);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : mOwned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                mOwned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static Object[] find(String sku) {
        for (Object[] item : SKUS) {
            if (item[0].equals(sku)) return item;
        }
        return null;
    }

    private static Bundle reply(int responseCode) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }

    private static String json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    private static String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(KEY, Base64.DEFAULT))));
            s.update(data.getBytes());
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
