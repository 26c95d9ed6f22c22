package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * On success it shows the owner's request dialog. Cancel and error go to the owner's callback,
 * and are not reported anywhere when it is null.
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
        owner.showRequestDialog();
    }

    @Override
    public void onCancel() {
        owner.hideProgress();
        if (owner.callback != null) {
            owner.callback.onCancel();
        }
    }

    public void onErrorResult(int code, String message, WAResult extraData, Throwable throwable) {
        owner.hideProgress();
        // Only code and message are passed on; the result and throwable are dropped.
        if (owner.callback != null) {
            owner.callback.onError(code, message, null, null);
        }
    }
}
