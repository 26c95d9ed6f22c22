/*
 * Holds the SDK build name, which SDK_VER copies and WASdkConstants.TAG embeds.
 */
package com.wa.sdk.wa;

public class WASdkVersion {

    public static final String BUILD = "WA3.6.1";
    public static String SDK_VER = BUILD;
}
