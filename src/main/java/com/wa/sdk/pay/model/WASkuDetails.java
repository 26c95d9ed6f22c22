/*
 * Combines, for one product, the store's listing (sku, title, display price, raw JSON) with the
 * SDK's default price, coin amount and order id, all filled through setters. toString prints every
 * field except orderId.
 */
package com.wa.sdk.pay.model;

/**
 * A product as the game sees it: the store's details (micros are millionths of the currency
 * unit), the SDK's default price, the virtual coins it gives and the order created for it.
 */
public class WASkuDetails {
    /**
     * Set independently of type; nothing here keeps the two in step.
     */
    private String itemType;
    private String sku;
    private String type;
    /**
     * The store's display string; its numeric value is in priceAmountMicros.
     */
    private String price;
    private String title;
    private String description;
    private String json;
    /**
     * Millionths of priceCurrencyCode's unit, so 2990000 means 2.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String defaultCurrency;
    /**
     * Paired with defaultCurrency, not priceCurrencyCode, so the two prices can be in different
     * currencies.
     */
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;
    /**
     * Set separately from the store data and left out of toString.
     */
    private String orderId;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Includes the raw JSON, so the output can be long.
        return "WASkuDetails{itemType='" + itemType + "', sku='" + sku + "', type='" + type
                + "', price='" + price + "', title='" + title + "', description='" + description
                + "', priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode='" + priceCurrencyCode
                + "', defaultAmountMicro=" + defaultAmountMicro + ", defaultCurrency='" + defaultCurrency
                + "', virtualCoinAmount=" + virtualCoinAmount + ", virtualCurrency='" + virtualCurrency
                + "', json='" + json + "'}";
    }
}
