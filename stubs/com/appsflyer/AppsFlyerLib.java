// Stand-in for AppsFlyer's SDK (com.appsflyer.AppsFlyerLib): every call it is given is printed
// and kept in `calls` ("name args", e.g. "trackEvent af_login {af_revenue=0.0}") for reading.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every method only prints and records its call, while AppsFlyer's SDK would start its tracking
 * session and send these values and events to its servers.
 */
public class AppsFlyerLib {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setDeviceTrackingDisabled(boolean disabled) {
		record("setDeviceTrackingDisabled " + disabled);
	}

	public void setCollectIMEI(boolean collect) {
		record("setCollectIMEI " + collect);
	}

	public void setCollectAndroidID(boolean collect) {
		record("setCollectAndroidID " + collect);
	}

	public void setCustomerUserId(String id) {
		record("setCustomerUserId " + id);
	}

	public void setImeiData(String imei) {
		record("setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		record("setAndroidIdData " + androidId);
	}

	public void startTracking(Application application, String devKey) {
		record("startTracking " + devKey);
	}

	public void setDebugLog(boolean debug) {
		record("setDebugLog " + debug);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		record("trackEvent " + eventName + " " + eventValues);
	}

	private static void record(String call) {
		System.out.println("AppsFlyer <- " + call);
		calls.add(call);
	}
}
