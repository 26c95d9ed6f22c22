/*
 * Builds the shared log tag from the version label when first loaded.
 */
package com.wa.sdk.cb;

public final class SdkTag {
    public static String tag = "WA_SDK_" + ChartboostVersion.version;
}
