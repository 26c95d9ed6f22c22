// Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog):
// the user confirms and the new request id and its recipients come back under the GameRequest code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	private static final int CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();
	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CODE, (resultCode, data) -> {
			// Any result code other than RESULT_OK ends in onCancel here, while the Facebook SDK
			// can also report failures through onError, which this stub never calls.
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
			} else {
				callback.onCancel();
			}
			return true;
		});
	}

	public void show(GameRequestContent content) {
		FacebookSdk.answer(activity, CODE, new Intent().putExtra("request", FacebookSdk.newId())
				.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients())));
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		private Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}
