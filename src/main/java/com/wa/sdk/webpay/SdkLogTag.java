/*
 * Holds the SDK log tag, built from SdkVersion.version when the class loads.
 */
package com.wa.sdk.webpay;

/**
 * <b>功能描述</b>：WA SDK日志TAG<br>
 */
public class SdkLogTag {
    public static String logTag = "WA_SDK_" + SdkVersion.version;

}
