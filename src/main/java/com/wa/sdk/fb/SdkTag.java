/*
 * Builds a static tag once, at class load, by putting a fixed prefix before the SDK version.
 */
package com.wa.sdk.fb;

public final class SdkTag {
    public static String tag;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("WA_SDK_");
        sb.append(SdkVersion.version);
        tag = sb.toString();
    }
}
