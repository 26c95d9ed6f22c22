/*
 * Wraps one purchase record. The JSON is parsed once in the constructor and the getters read
 * fields from that parsed object, while the raw JSON and signature are kept verbatim.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service returns it: its JSON and the signature over that JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mObject;

    /**
     * Throws JSONException when the text is not a JSON object, so no Purchase is built from
     * unparsable data.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // Kept exactly as received, because IabHelper verifies the signature over this text.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mObject = new JSONObject(jsonPurchaseInfo);
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        // The opt getters return an empty string or 0 for a missing key instead of throwing.
        return mObject.optString("orderId");
    }

    public String getPackageName() {
        return mObject.optString("packageName");
    }

    public String getSku() {
        return mObject.optString("productId");
    }

    public long getPurchaseTime() {
        return mObject.optLong("purchaseTime");
    }

    /** 0 purchased, 1 cancelled. */
    public int getPurchaseState() {
        return mObject.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return mObject.optString("developerPayload");
    }

    public String getToken() {
        return mObject.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Prints the whole JSON, purchase token included.
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
