// Stand-in for AppsFlyer's SDK (com.appsflyer.AppsFlyerLib): every call it is given is kept in
// `calls` ("name args", e.g. "trackEvent af_login {af_revenue=0.0}") for reading.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setDeviceTrackingDisabled(boolean disabled) {
		calls.add("setDeviceTrackingDisabled " + disabled);
	}

	public void setCollectIMEI(boolean collect) {
		calls.add("setCollectIMEI " + collect);
	}

	public void setCollectAndroidID(boolean collect) {
		calls.add("setCollectAndroidID " + collect);
	}

	public void setCustomerUserId(String id) {
		calls.add("setCustomerUserId " + id);
	}

	public void setImeiData(String imei) {
		calls.add("setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		calls.add("setAndroidIdData " + androidId);
	}

	public void startTracking(Application application, String devKey) {
		calls.add("startTracking " + devKey);
	}

	public void setDebugLog(boolean debug) {
		calls.add("setDebugLog " + debug);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		calls.add("trackEvent " + eventName + " " + eventValues);
	}
}
