/*
 * Describes one way to pay for a product: the channel's id, name, logo and status, its pay method,
 * the product ids on both sides, the game currency amount and free-form extra info.
 */
package com.wa.sdk.pay.model;

import java.io.Serializable;

/**
 * A pay channel of a product (pay method 1: an in-app component, 2: web pay). Serializable: it
 * travels to the web pay screen in an Intent.
 */
public class WASdkPayChannel implements Serializable {
    /**
     * Every field is an int or a String, so default Java serialization covers the whole object
     * without custom code.
     */
    private int channelId;
    private String channelName;
    private int payMethod;
    private int channelStatus;
    private String logoUrl;
    private String channelProductId;
    private String waProductId;
    private int gameCurrencyAmount;
    private String extInfo;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public void setWaProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public void setGameCurrencyAmount(int gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
