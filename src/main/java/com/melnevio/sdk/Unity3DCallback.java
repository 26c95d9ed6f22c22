/*
 * Sends SDK outcomes to Unity as one string message to the GameManager object's OnGameSdkCallback
 * method. Each do*Callback method only picks the callback type and delegates to callback, which
 * logs the code and then sends the type and data joined by "&_&_&". The numeric code is logged but
 * never sent, so Unity sees only the type and the data.
 */
package com.melnevio.sdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Unity3DCallback {

	private static final String TAG = "Unity3DCallback";
	public final static String CALLBACKTYPE_InitSDK = "InitSDK";
	public final static String CALLBACKTYPE_Login = "Login";
	public final static String CALLBACKTYPE_Logout = "Logout";
	public final static String CALLBACKTYPE_Inventory = "Inventory";
	public final static String CALLBACKTYPE_Pay = "Pay";
	public final static String CALLBACKTYPE_UserCenter = "UserCenter";
	public final static String CALLBACKTYPE_EnterUI = "EnterUI";
	public final static String CALLBACKTYPE_ExitSDK = "ExitSDK";
	
	// 返回格式:回调类型&_&_&数据
	public static void unity3dSendMessage(String callbackType, String data) {
		// A Login callback with "YES" is sent as "Login&_&_&YES".
		UnityPlayer.UnitySendMessage("GameManager", "OnGameSdkCallback",
				callbackType + "&_&_&" + data);
	}

	public static void callback(String callbackType, int code, String data) {
		try {
			Log.e(TAG, "   callbackType =" + callbackType + "    code=" + code);
			// Null data becomes empty, so Unity receives "Login&_&_&" rather than
			// "Login&_&_&null".
			if (data == null) {
				data = "";
			}
			unity3dSendMessage(callbackType, data);

		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure while sending is logged and swallowed, so callers never see it.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void doInitResultCallback(int code, String json) {
		callback(CALLBACKTYPE_InitSDK, code, json);
	}

	public static void doLoginResultCallback(int code, String json) {
		callback(CALLBACKTYPE_Login, code, json);
	}
	
	public static void doLogoutCallback(int code, String json) {
		callback(CALLBACKTYPE_Logout, code, json);
	}
	
	public static void doInventoryCallback(int code, String json) {
		callback(CALLBACKTYPE_Inventory, code, json);
	}

	public static void doPayCallback(int code, String json) {
		callback(CALLBACKTYPE_Pay, code, json);
	}
	
	public static void doUserCenterCallback(int code, String json) {
		callback(CALLBACKTYPE_UserCenter, code, json);
	}
	
	public static void doEnterUICallback(int code, String json) {
		callback(CALLBACKTYPE_EnterUI, code, json);
	}
	
	public static void doExitSDKCallback(int code, String json) {
		callback(CALLBACKTYPE_ExitSDK, code, json);
	}

}
