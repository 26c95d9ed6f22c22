// Stand-in for the Facebook SDK's app invite dialog (com.facebook.share.widget.AppInviteDialog):
// the user confirms and the result comes back under the AppInvite request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	private static final int CODE = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();
	private final Activity activity;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always true, where the Facebook SDK checks the device can show the dialog.
	 */
	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new Result());
			} else {
				callback.onCancel();
			}
			return true;
		});
	}

	/**
	 * No dialog appears; content is ignored.
	 */
	public void show(AppInviteContent content) {
		FacebookSdk.answer(activity, CODE, new Intent());
	}

	public static final class Result {
		private Result() {
		}
	}
}
