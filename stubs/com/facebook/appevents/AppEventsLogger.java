// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): what it is
// given is printed and kept in `events` ("name value {params}", "activateApp", "deactivateApp").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

	public static void activateApp(Context context) {
		keep("activateApp");
	}

	public static void deactivateApp(Context context) {
		keep("deactivateApp");
	}

	private static void keep(String event) {
		System.out.println("Facebook <- " + event);
		events.add(event);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		StringBuilder sb = new StringBuilder(eventName).append(' ').append(valueToSum).append(" {");
		for (String key : parameters.keySet()) {
			sb.append(key).append('=').append(parameters.get(key)).append(';');
		}
		keep(sb.append('}').toString());
	}
}
