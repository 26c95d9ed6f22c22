/*
 * Parses one product's details JSON once on construction and reads its fields with defaults.
 * getItemType returns the type the caller passed in, while getType reads the type stored in the
 * JSON.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it (its SKU-details JSON).
 */
public class SkuDetails {
    private final String mItemType;
    private final String mJson;
    private final JSONObject mObject;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public SkuDetails(String itemType, String json) throws JSONException {
        mItemType = itemType;
        mJson = json;
        mObject = new JSONObject(json);
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mObject.optString("productId");
    }

    public String getType() {
        return mObject.optString("type");
    }

    public String getPrice() {
        return mObject.optString("price");
    }

    public long getPriceAmountMicros() {
        // Millionths of the currency unit, so 990000 means 0.99; 0 when the key is absent.
        return mObject.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mObject.optString("price_currency_code");
    }

    public String getTitle() {
        return mObject.optString("title");
    }

    public String getDescription() {
        return mObject.optString("description");
    }

    public String getJson() {
        return mJson;
    }
}
