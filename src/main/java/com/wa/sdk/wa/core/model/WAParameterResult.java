/*
 * Carries a set of configuration values on top of the fields inherited from WAResult: attribution
 * keys and channel ids, on/off switches, three interval values and account options. Fields are
 * plain get/set pairs with no checks, so any value a caller passes, including null or a negative
 * number, is stored as given. Unset fields keep their initial values: the String keys stay null,
 * the booleans false and the intervals 0, while cpsDownloadUrl starts as "", enableNewAccount and
 * enableChangeAccount as 1 and isTestDevice as 0.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

public class WAParameterResult extends WAResult {
    /**
     * fb归因秘钥
     */
    private String fbSecretKey;
    /**
     * afad渠道id
     */
    private String afadChannelId;
    /**
     * rycad渠道id
     */
    private String rycadChannelId;
    /**
     * afad appkey
     */
    private String afadAppKey;
    /**
     * 是否开启扩展信息上传
     */
    private boolean enableExtend;
    /**
     * 是否开启热更备用通道
     */
    private boolean enableHotPatch;
    /**
     * 发货失败后补发间隔
     */
    private int reorderLimitTime;
    /**
     * 支付上报失败后补发间隔
     */
    private int paymentReportTime;
    /**
     * 会话心跳记录间隔
     */
    private int heartBeatTime;
    /**
     * CPS下载地址
     */
    private String cpsDownloadUrl = "";
    /**
     * 未登录下是否可以新建游戏账号
     */
    private int enableNewAccount = 1;
    /**
     * 是否开启游戏间切换账号
     */
    private int enableChangeAccount = 1;
    /**
     * 是否测试设备
     */
    private int isTestDevice = 0;

    /**
     * Returns null until set, as the field has no initial value; the same holds for the two
     * channel ids and the app key.
     */
    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public String getAfadChannelId() {
        return afadChannelId;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public String getRycadChannelId() {
        return rycadChannelId;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public String getAfadAppKey() {
        return afadAppKey;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    /**
     * Unlike the account options, the two switches are booleans and read false when never set.
     */
    public boolean isEnableExtend() {
        return enableExtend;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    /**
     * The three interval values carry no unit in this class and read 0 when never set.
     */
    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    /**
     * Starts as "", so it is only null if the setter is given null.
     */
    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    /**
     * Int rather than boolean, so callers compare it to a number; it reads 1 unless set otherwise.
     */
    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    /**
     * Int defaulting to 0, despite the is prefix of its getter.
     */
    public int getIsTestDevice() {
        return isTestDevice;
    }

    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes and print as null when unset; the inherited
        // WAResult text follows after "} ".
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                ", isTestDevice=" + isTestDevice +
                "} " + super.toString();
    }
}
