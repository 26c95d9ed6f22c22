package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * On success it runs the owner's query. Cancel and error go to queryTask, and are not reported
 * anywhere when queryTask is null.
 */
class SendInviteCallback implements WACallback {
    final InviteRequestManager owner;

    SendInviteCallback(InviteRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message, Object extraData, Throwable throwable) {
        onErrorResult(code, message, (WAResult) extraData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object extraData) {
        onSuccessResult(code, message, (WAResult) extraData);
    }

    public void onSuccessResult(int code, String message, WAResult extraData) {
        owner.hideProgress();
        owner.executeQuery();
    }

    @Override
    public void onCancel() {
        owner.hideProgress();
        if (owner.queryTask != null) {
            owner.queryTask.onCancel();
        }
    }

    public void onErrorResult(int code, String message, WAResult extraData, Throwable throwable) {
        owner.hideProgress();
        // Only code and message are passed on; the result and throwable are dropped.
        if (owner.queryTask != null) {
            owner.queryTask.onError(code, message, null, null);
        }
    }
}
