// Stand-in for Chartboost's SDK (com.chartboost.sdk.Chartboost), with the names the trackers call
// (a, b: after start; d, e: heartbeat start and stop): every call is printed and kept in
// `calls` for reading.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		record("startWithAppId " + appId + " " + appSignature);
	}

	public static void a(Activity activity) {
		record("a");
	}

	public static void b(Activity activity) {
		record("b");
	}

	public static void d(Activity activity) {
		record("d");
	}

	public static void e(Activity activity) {
		record("e");
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		record("setLoggingLevel " + level);
	}

	private static void record(String call) {
		System.out.println("Chartboost <- " + call);
		calls.add(call);
	}
}
