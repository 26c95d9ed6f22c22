// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager). The device user
// confirms: the result comes back under the Login request code, and the new current token holds the
// permissions asked for, those granted before and public_profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static final int CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CODE, (resultCode, data) -> {
			if (resultCode != Activity.RESULT_OK) {
				callback.onCancel();
				return true;
			}
			Set<String> permissions = new HashSet<>(data.getStringArrayListExtra("permissions"));
			permissions.add("public_profile");
			AccessToken old = AccessToken.getCurrentAccessToken();
			if (old != null) {
				permissions.addAll(old.getPermissions());
			}
			String userId = FacebookSdk.graph.optJSONObject("/me").optString("id");
			AccessToken token = new AccessToken("EAA" + userId + "T" + FacebookSdk.newId(), userId, permissions);
			AccessToken.setCurrentAccessToken(token);
			callback.onSuccess(new LoginResult(token));
			return true;
		});
	}

	/**
	 * No login screen appears: the user confirms, and the result comes under the Login request
	 * code.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		FacebookSdk.answer(activity, CODE, new Intent().putStringArrayListExtra("permissions", new ArrayList<>(permissions)));
	}

	/**
	 * Neither call checks read versus publish permissions, unlike the Facebook SDK, which throws
	 * on a mixed list.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logInWithReadPermissions(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
