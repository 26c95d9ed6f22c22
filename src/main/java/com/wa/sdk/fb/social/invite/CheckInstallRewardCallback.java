package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * The session check before an install reward claim: success claims it, anything else goes to
 * the caller.
 */
class CheckInstallRewardCallback implements WACallback {
    final FacebookInviteManager outer;
    final Activity activity;
    final WACallback callback;

    CheckInstallRewardCallback(FacebookInviteManager outer, Activity activity, WACallback callback) {
        this.outer = outer;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        outer.claimInstallReward(activity, callback);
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
            callback.onError(code, message, null, throwable);
        }
    }
}
