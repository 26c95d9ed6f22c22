/*
 * Holds the version string that SdkTag copies into its tag when it is first loaded.
 */
package com.wa.sdk.fb;

public final class SdkVersion {
    public static String version = "FB3.6.1";
}
