/*
 * Google-side core module: initialize replaces the version string, rebuilds the log tag from it,
 * then starts the Google login singleton. getGGAdvertisingId asks the Google advertising ID client
 * for the device's ad ID.
 */
package com.wa.sdk.gg.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.gg.WAGGVersion;
import com.wa.sdk.gg.user.WAGGLogin;

public class WAGGCore extends WAICore {

	@Override
	public void initialize(Activity activity) {
		WAGGVersion.SDK_VER = "3.6.1_GG3.6.1.1";
		// TAG was computed once when WAGGConstants loaded, so without this line logs would keep
		// the old version.
		WAGGConstants.TAG = "WA_SDK_" + WAGGVersion.SDK_VER;
		WAGGLogin.getInstance().initialize(activity);
	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	/**
	 * Get Google AD id
	 *
	 * @param context context
	 * @return Google AD id
	 */
	@Override
	public String getGGAdvertisingId(Context context) {
		// This empty default is returned when the lookup throws, with the error logged instead of
		// propagated.
		String adsId = "";

		try {
			// This call blocks and throws if made on the main thread; that exception lands in the
			// catch below.
			AdvertisingIdClient.Info adsInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adsId = adsInfo.getId();
		} catch (Exception e) {
			LogUtil.e(WAGGConstants.TAG, "WAGGTool--Get ads id error: " + LogUtil.getStackTrace(e));
		}
		return adsId;
	}
}
