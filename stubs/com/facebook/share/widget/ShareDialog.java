// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): the user
// confirms, the link is posted, and the post id comes back under the request code it was given.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;
	private int requestCode;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
		this.requestCode = requestCode;
		((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
			} else {
				callback.onCancel();
			}
			return true;
		});
	}

	public void show(ShareLinkContent content) {
		FacebookSdk.answer(activity, requestCode, new Intent().putExtra("postId", content.post()));
	}
}
