/*
 * Holds the interface build number as a constant.
 */
package com.wa.sdk;

public class WASdkInterfaceVersion
{

    public static final String BUILD = "3.6.1";

    private WASdkInterfaceVersion()
    {
    }

}
