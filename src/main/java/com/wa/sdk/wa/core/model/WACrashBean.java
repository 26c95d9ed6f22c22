/*
 * Collects one crash report: device, app and SDK details as name–value pairs in three TreeMaps,
 * plus a timestamp, the exception text and extra text. The add methods drop entries whose name
 * StringUtil.isEmpty rejects. The name lookups answer "" for such names or for names not stored,
 * so callers need no null checks on the key. The map getters hand out the bean's own maps, so
 * changes made through them show up in later lookups, in formatDeviceInfo and in toString.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.utils.StringUtil;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class WACrashBean {
    /**
     * TreeMap keeps keys sorted in natural String order, which fixes the line order of
     * formatDeviceInfo and toString.
     */
    private SortedMap<String, String> deviceInfo = new TreeMap<>();
    private SortedMap<String, String> appInfo = new TreeMap<>();
    private SortedMap<String, String> sdkInfo = new TreeMap<>();
    private long timestamp;
    private String exception = "";
    private String extInfo = "";

    public SortedMap<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Replaces the whole map; the add and lookup methods then work on the map passed in.
     */
    public void setDeviceInfo(SortedMap<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public SortedMap<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(SortedMap<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public SortedMap<String, String> getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(SortedMap<String, String> sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * A repeated name overwrites the earlier value, since put replaces it.
     */
    public void addDeviceInfo(String name, String value){
        if (!StringUtil.isEmpty(name)){
            deviceInfo.put(name, value);
        }
    }

    /**
     * containsKey guards the get, yet a name stored with a null value still returns null rather
     * than "".
     */
    public String getDeviceInfo(String name){
        return StringUtil.isEmpty(name) ? "" :
                deviceInfo.containsKey(name) ? deviceInfo.get(name) : "";
    }

    public void addAppInfo(String name, String value){
        if (!StringUtil.isEmpty(name)){
            appInfo.put(name, value);
        }
    }

    public String getAppInfo(String name){
        return StringUtil.isEmpty(name) ? "" :
                appInfo.containsKey(name) ? appInfo.get(name) : "";
    }

    public void addSdkInfo(String name, String value){
        if (!StringUtil.isEmpty(name)){
            sdkInfo.put(name, value);
        }
    }

    public String getSdkInfo(String name){
        return StringUtil.isEmpty(name) ? "" :
                sdkInfo.containsKey(name) ? sdkInfo.get(name) : "";
    }

    /**
     * Emits one "key : value" line per entry in sorted key order, each ended by a newline; for
     * example {model=A1, os=9} gives "model : A1\nos : 9\n".
     */
    public String formatDeviceInfo(){
        if (deviceInfo.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = deviceInfo.keySet();
        for (String key : keySet){
            sb.append(key).append(" : ").append(deviceInfo.get(key)).append("\n");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "GhwCrashBean{" +
                "deviceInfo=" + deviceInfo +
                ", appInfo=" + appInfo +
                ", sdkInfo=" + sdkInfo +
                ", timestamp=" + timestamp +
                ", exception='" + exception + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }
}
