/*
 * Holds one payment report and converts it to and from a JSON string. It carries platform and game
 * order ids, user and server ids, amounts, virtual currency, status, timing and an extras map.
 * Both directions rely on BeanRefUtil reflecting over the fields. toJSON writes each field value
 * that is not a Map under the key BeanRefUtil gives it. fromJSON starts from a default instance,
 * reads those same keys from the JSON, and writes them back through setFieldValues.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPayReportBean {

    /**
     * The three platform fields and orderId start as empty strings rather than null, so an unset
     * value prints as '' in toString.
     */
    private String platform = "";
    private String platformOrderId = "";
    private String platformPayToken = "";
    private String userId;
    private String gameUserId;
    private String serverId;
    private long defaultAmountMicros;
    private String defaultCurrency;
    private long priceAmountMicros;
    private String orderId = "";
    /**
     * Set to the wall-clock milliseconds at construction, so a bean that is never given a time
     * reports when it was created.
     */
    private long purchaseTime = System.currentTimeMillis();
    private long duration = 0;
    private int orderStatus;
    private long virtualCoinAmount;
    private String virtualCurrency;
    /**
     * Holds values added through putExtra; toJSON leaves out every Map-valued field, so these
     * values are not written by toJSON.
     */
    private Map<String, Object> mExtras = new HashMap<String, Object>();

    public WAPayReportBean() {
    }

    /**
     * Sets nine fields; platformOrderId, platformPayToken, gameUserId, defaultCurrency and
     * duration keep their defaults, and purchaseTime stays at the time of creation.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount, String virtualCurrency,  int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }


    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    /**
     * Drops the pair without notice when StringUtil.isEmpty rejects the key or when the value is
     * null; a repeated key replaces the earlier value.
     */
    public void putExtra(String key, Object value) {
        if (!StringUtil.isEmpty(key)) {
            if (value != null) {
                if (mExtras != null) {
                    mExtras.put(key, value);
                }
            }
        }
    }

    /**
     * Returns null both for a rejected key and for a key that was never stored, so a null result
     * does not show which case applied.
     */
    public Object getExtra(String key) {
        Object value = null;
        if (!StringUtil.isEmpty(key)) {
            if (mExtras != null && mExtras.containsKey(key)) {
                value = mExtras.get(key);
            }
        }
        return value;
    }

    public String toJSON() {
        // Field names and values come from BeanRefUtil, so the JSON keys follow whatever naming it
        // reports for this class.
        Map<String, Object> params = BeanRefUtil.getFieldValueMap(this);
        JSONObject json = new JSONObject();
        Set<String> keys = params.keySet();

        for (String key : keys) {
            // Each field is put inside its own try, so a JSONException on one field is logged and
            // skips only that field.
            try {
                Object value = params.get(key);
                // Map values, such as the extras map if BeanRefUtil reports it, are left out of
                // the output.
                if (!(value instanceof Map)) {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                LogUtil.e("WA_INTERFACE_3.6.1",
                        "Error to add field " + key + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }

        return json.toString();
    }

    public static WAPayReportBean fromJSON(String jsonString) {
        WAPayReportBean purchaseResult = new WAPayReportBean();
        // The key set comes from a fresh default bean, so only those names are read and any other
        // keys in the JSON are ignored.
        Map<String, Object> params = BeanRefUtil.getFieldValueMap(purchaseResult);
        Set<String> keys = params.keySet();

        try {
            JSONObject json = new JSONObject(jsonString);
            for (String key : keys) {
                // opt yields null for a key missing from the JSON, and that null is passed on to
                // setFieldValues for the field.
                Object value = json.opt(key);
                params.put(key, value);
            }
            BeanRefUtil.setFieldValues(purchaseResult, params);
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_3.6.1",
                    "Parse from json error,JSON string: " + jsonString + "\n" + LogUtil.getStackTrace(e));
        }
        return purchaseResult;
    }

    @Override
    public String toString() {
        return "WAPayReportBean{" +
                "platform='" + platform + '\'' +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformPayToken='" + platformPayToken + '\'' +
                ", userId='" + userId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", defaultAmountMicros=" + defaultAmountMicros +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", duration=" + duration +
                ", orderStatus=" + orderStatus +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
