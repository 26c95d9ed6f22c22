/*
 * Receives the result of the execute call that LoginCallback makes after a successful Facebook
 * login, and reaches AppInviteManager through owner.owner. Success hides progress and opens the
 * invite dialog. Cancel and error hide progress and go to the caller's callback when one is set,
 * and errors lose their extra data and throwable.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class InviteDialogCallback implements WACallback {
    final LoginCallback owner;

    InviteDialogCallback(LoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message, Object extraData, Throwable throwable) {
        onInviteError(code, message, (WAResult) extraData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object extraData) {
        onInviteSuccess(code, message, (WAResult) extraData);
    }

    public void onInviteSuccess(int code, String message, WAResult extraData) {
        owner.owner.hideProgress();
        owner.owner.showInviteDialog();
    }

    @Override
    public void onCancel() {
        owner.owner.hideProgress();
        if (owner.owner.callback != null) {
            owner.owner.callback.onCancel();
        }
    }

    public void onInviteError(int code, String message, WAResult extraData, Throwable throwable) {
        owner.owner.hideProgress();
        if (owner.owner.callback != null) {
            owner.owner.callback.onError(code, message, null, null);
        }
    }
}
