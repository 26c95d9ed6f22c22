/*
 * Log tag for AppsFlyer messages, built from the version at class load.
 */
package com.wa.sdk.appsflyer;

public class AppsFlyerTag
{

    public static String tag;

    static 
    {
        tag = "WA_SDK_" + AppsFlyerVersion.version;
    }
}
