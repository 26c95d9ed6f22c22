/*
 * Version strings; SDK_VER starts equal to BUILD but is overwritten by WAGGCore.initialize.
 */
package com.wa.sdk.gg;

public class WAGGVersion {
    public static final String BUILD ="GG3.6.1.1";
    public static String SDK_VER = BUILD;
}
