/*
 * Continues an install reward request after the session check: success goes on to the manager's
 * claimInstallReward with the same activity and callback, while a cancel or an error is passed to
 * the caller.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * The session check before an install reward claim: success claims it, anything else goes to
 * the caller.
 */
class CheckInstallRewardCallback implements WACallback {
    final FacebookInviteManager manager;
    final Activity activity;
    final WACallback callback;

    CheckInstallRewardCallback(FacebookInviteManager manager, Activity activity, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        manager.claimInstallReward(activity, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        if (callback != null) {
            // The check's own result object is dropped; code, message and throwable pass through.
            callback.onError(code, message, null, throwable);
        }
    }
}
