/*
 * Holds the version label, which the core overwrites during initialization.
 */
package com.wa.sdk.cb;

public final class ChartboostVersion {
    public static String version = "CB3.6.1";
}
