/*
 * Starts the Unity game and wires the WA SDK into its lifecycle. onCreate initialises the core and
 * pay modules and records success in sdkMgr flags. Activity and permission results are forwarded
 * to WACommonProxy. Resume and pause start and stop the tracking heartbeat, and destroy shuts pay
 * down before core.
 */
package com.welneza.lordofstar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melnevio.sdk.sdkMgr;
import com.unity3d.player.UnityPlayerActivity;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.track.WATrackProxy;

/** The game's start: Unity's player activity, which initialises the SDK and hands it results and lifecycle. */
public class GameActivity extends UnityPlayerActivity {
	private static final String TAG = "GameActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// isInit is set only when initialize returns without throwing; a RuntimeException is
			// logged and startup goes on, so pay initialisation below runs even if core failed.
			WACoreProxy.initialize(this);
			sdkMgr.Instance().isInit = true;
		} catch (RuntimeException e) {
			Log.e(TAG, "SDK initialize failed", e);
		}
		WAPayProxy.initialize(this, new WACallback<WAResult>() {
			@Override
			public void onSuccess(int code, String message, WAResult result) {
				// isPayInit becomes true only from this asynchronous success callback; cancel
				// leaves it unchanged and errors are only logged.
				sdkMgr.Instance().isPayInit = true;
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(int code, String message, WAResult result, Throwable e) {
				Log.e(TAG, "Pay initialize failed: " + code + " " + message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WACommonProxy.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WATrackProxy.startHeartBeat(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WATrackProxy.stopHeartBeat(this);
	}

	@Override
	protected void onDestroy() {
		// Pay is destroyed before core, and both before super.onDestroy, the reverse of the order
		// in which they were initialised.
		WAPayProxy.onDestroy();
		WACoreProxy.destroy(this);
		super.onDestroy();
	}
}
