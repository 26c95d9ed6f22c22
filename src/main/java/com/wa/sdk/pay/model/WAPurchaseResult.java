/*
 * Collects one purchase's store data, prices and virtual coins on top of WAResult's code and
 * message, and flattens all of it into a Parcel. writeToParcel and CREATOR must agree field by
 * field, because the parcel carries only values in order, not names. Adding a field means writing
 * it and reading it at the same position in both places.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a purchase: the store's purchase data, the prices (micros are millionths of the
 * currency unit) and the virtual coins. Parcelable: the web pay screen returns it in an Intent.
 */
public class WAPurchaseResult extends WAResult implements Parcelable {
    private String platform;
    private String sku;
    private String waProductId;
    private String extInfo;
    private String itemType;
    private String packageName;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String orderId;
    private String token;
    private String originalJson;
    private String signature;
    /**
     * Store price in millionths of priceCurrencyCode's unit; for example, 4990000 with USD means
     * 4.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * The SDK's default price in micros, paired with defaultCurrency rather than
     * priceCurrencyCode.
     */
    private long defaultAmountMicro;
    private String defaultCurrency;
    /**
     * The coins the purchase gives, counted in virtualCurrency.
     */
    private long virtualCoinAmount;
    private String virtualCurrency;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Code and message from WAResult go first, then the own fields in declaration order.
        // createFromParcel reads them back in exactly this order.
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(platform);
        // writeString accepts null and readString returns it as null, so unset strings survive the
        // round trip.
        dest.writeString(sku);
        dest.writeString(waProductId);
        dest.writeString(extInfo);
        dest.writeString(itemType);
        dest.writeString(packageName);
        // Longs and ints must be read back with the matching readLong and readInt; a mismatch
        // shifts every later field.
        dest.writeLong(purchaseTime);
        dest.writeInt(purchaseState);
        dest.writeString(developerPayload);
        dest.writeString(orderId);
        dest.writeString(token);
        dest.writeString(originalJson);
        dest.writeString(signature);
        dest.writeLong(priceAmountMicros);
        dest.writeString(priceCurrencyCode);
        dest.writeLong(defaultAmountMicro);
        dest.writeString(defaultCurrency);
        dest.writeLong(virtualCoinAmount);
        dest.writeString(virtualCurrency);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object.
     */
    public static final Creator<WAPurchaseResult> CREATOR = new Creator<WAPurchaseResult>() {
        @Override
        public WAPurchaseResult createFromParcel(Parcel in) {
            WAPurchaseResult r = new WAPurchaseResult();
            // Restores WAResult's code and message first, mirroring the write order.
            r.setCode(in.readInt());
            r.setMessage(in.readString());
            // Own fields are assigned directly; their setters do nothing more than assign.
            r.platform = in.readString();
            r.sku = in.readString();
            r.waProductId = in.readString();
            r.extInfo = in.readString();
            r.itemType = in.readString();
            r.packageName = in.readString();
            r.purchaseTime = in.readLong();
            r.purchaseState = in.readInt();
            r.developerPayload = in.readString();
            r.orderId = in.readString();
            r.token = in.readString();
            r.originalJson = in.readString();
            r.signature = in.readString();
            r.priceAmountMicros = in.readLong();
            r.priceCurrencyCode = in.readString();
            r.defaultAmountMicro = in.readLong();
            r.defaultCurrency = in.readString();
            r.virtualCoinAmount = in.readLong();
            r.virtualCurrency = in.readString();
            return r;
        }

        @Override
        public WAPurchaseResult[] newArray(int size) {
            // Used by Parcel for typed arrays; the entries start as null.
            return new WAPurchaseResult[size];
        }
    };
}
