// Stand-in for Chartboost's analytics (com.chartboost.sdk.Tracking.CBAnalytics): every call is
// printed and kept in `calls` ("name args") for reading.
package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both methods only print and record arguments; Chartboost's SDK would report them to its servers.
 */
public class CBAnalytics {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public enum CBLevelType { HIGHEST_LEVEL_REACHED }

	public static void trackLevelInfo(String eventLabel, CBLevelType type, int mainLevel, String description) {
		record("trackLevelInfo " + eventLabel + " " + type + " " + mainLevel + " " + description);
	}

	public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price, String currency,
			String productID, String purchaseData, String purchaseSignature) {
		record("trackInAppGooglePlayPurchaseEvent " + Arrays.asList(title, description, price, currency, productID,
				purchaseData, purchaseSignature));
	}

	private static void record(String call) {
		System.out.println("Chartboost <- " + call);
		calls.add(call);
	}
}
