package com.wa.sdk.webpay;

/**
 * <b>功能描述</b>：WA SDK 版本号类<br>
 */
public class SdkVersion {
    /**
     * SDK版本号
     */
    public static String version = "WP3.6.0";
}
