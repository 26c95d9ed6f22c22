/*
 * Log tag built from the SDK version when this class loads; WAGGCore rebuilds it.
 */
package com.wa.sdk.gg;

public class WAGGConstants {

	public static String TAG = "WA_SDK_" + WAGGVersion.SDK_VER;
}
