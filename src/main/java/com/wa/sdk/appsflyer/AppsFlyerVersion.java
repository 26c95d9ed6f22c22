/*
 * Version text for the AppsFlyer module; the core initializer replaces it at startup.
 */
package com.wa.sdk.appsflyer;

public class AppsFlyerVersion
{

    public static String version = "AF3.6.1";

}
