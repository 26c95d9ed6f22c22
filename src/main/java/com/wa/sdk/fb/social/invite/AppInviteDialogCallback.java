/*
 * Forwards the app invite dialog's success, cancel or error to the callback stored on
 * AppInviteManager, reading it at the time of each outcome.
 */
package com.wa.sdk.fb.social.invite;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Passes the app invite dialog's outcome to the invite's callback.
 */
class AppInviteDialogCallback implements FacebookCallback<AppInviteDialog.Result> {
    final AppInviteManager owner;

    AppInviteDialogCallback(AppInviteManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(AppInviteDialog.Result result) {
        if (owner.callback != null) {
            // The dialog result itself is not passed on; the caller gets a plain WAResult with
            // CODE_SUCCESS.
            owner.callback.onSuccess(WACallback.CODE_SUCCESS, "App invite success", new WAResult(WACallback.CODE_SUCCESS, "App invite success"));
        }
    }

    @Override
    public void onCancel() {
        if (owner.callback != null) {
            owner.callback.onCancel();
        }
    }

    @Override
    public void onError(FacebookException error) {
        if (owner.callback != null) {
            // Errors arrive as CODE_EXCEPTION with the Facebook exception as the throwable and no
            // result.
            owner.callback.onError(WACallback.CODE_EXCEPTION, error.getMessage(), null, error);
        }
    }
}
