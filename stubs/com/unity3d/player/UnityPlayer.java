// Stand-in for Unity's player class (com.unity3d.player.UnityPlayer): the current activity and
// the messages that Java sends to the game's scripts, printed and kept for the example and tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<>();

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("Unity <- " + object + "." + method + "(" + message + ")");
		messages.add(message);
	}
}
