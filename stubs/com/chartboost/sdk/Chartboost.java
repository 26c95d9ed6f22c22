// Stand-in for Chartboost's SDK (com.chartboost.sdk.Chartboost), with the names the trackers call
// (a, b: after start; d, e: heartbeat start and stop): every call is kept in `calls` for reading.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		calls.add("startWithAppId " + appId + " " + appSignature);
	}

	public static void a(Activity activity) {
		calls.add("a");
	}

	public static void b(Activity activity) {
		calls.add("b");
	}

	public static void d(Activity activity) {
		calls.add("d");
	}

	public static void e(Activity activity) {
		calls.add("e");
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		calls.add("setLoggingLevel " + level);
	}
}
