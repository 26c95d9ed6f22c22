/*
 * Groups a catalogue product id with its pay channels, kept in the order they were added.
 */
package com.wa.sdk.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the SDK's catalogue with the pay channels that can sell it.
 */
public class WASdkProduct {
    private String productId;
    private int gameCurrencyAmount;
    /**
     * Final and created empty, so the list is never null. The getter returns this same list, so
     * changes made through it change the product.
     */
    private final List<WASdkPayChannel> waSdkPayChannelList = new ArrayList<WASdkPayChannel>();

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setGameCurrencyAmount(int gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public List<WASdkPayChannel> getWaSdkPayChannelList() {
        return waSdkPayChannelList;
    }

    public void addWaSdkPayChannel(WASdkPayChannel channel) {
        waSdkPayChannelList.add(channel);
    }
}
