// Stand-in for the Facebook SDK's entry class (com.facebook.FacebookSdk). It also holds what the
// service knows of the one device user: `graph` maps Graph paths to their nodes or lists, and
// `deferredAppLink` is the install's deferred app link (null: none). Dialogs answer as a user who
// confirms: their result reaches the activity's onActivityResult on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;

public final class FacebookSdk {
	public static final JSONObject graph;
	public static String deferredAppLink;
	private static boolean initialized;
	private static int ids = 900100;

	static {
		try {
			graph = new JSONObject("{'/me':{id:'100001',name:'Ada Wu',picture:{data:{url:'https://graph.facebook.com/100001/picture'}}},"
					+ "'/me/friends':[{id:'100002',name:'Ben Ray'},{id:'100003',name:'Cleo Hart'},{id:'100004',name:'Dan Moss'}],"
					+ "'/me/invitable_friends':[{id:'inv-1',name:'Eve Lin'},{id:'inv-2',name:'Finn Cole'},{id:'inv-3',name:'Gus Park'}],"
					+ "'/me/apprequests':[{id:'900001_100001',data:'{\"actionType\":\"invite\"}',from:{id:'100002',name:'Ben Ray'},message:'Join me'},"
					+ "{id:'900002_100001',action_type:'send',data:'{\"actionType\":\"gift_send\"}',from:{id:'100003',name:'Cleo Hart'},"
					+ "object:{id:'700001',title:'Gold'},message:'A gift'}],"
					+ "'/app/objects/gift':[{id:'700001',title:'Gold',image:[{url:'https://graph.facebook.com/700001/picture'}],description:'100 gold',data:{amount:100}}],"
					+ "'/me/feed':[]}");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static synchronized void sdkInitialize(Context context) {
		initialized = true;
	}

	/** A new object id, as the service gives to posts and requests. */
	public static synchronized String newId() {
		return String.valueOf(++ids);
	}

	/** The user confirms: the result comes back to the activity with RESULT_OK. */
	public static void answer(final Activity activity, final int requestCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode, Activity.RESULT_OK, data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
