/*
 * Handles the execute result for InviteRequestManager. Success hides progress and shows the
 * request dialog, and cancel goes to the caller. The three token-related error codes start a
 * Facebook login with owner.resultCallback and leave progress showing. Any other code hides
 * progress and reaches the caller without its extra data or throwable.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

class SendInviteRetryCallback implements WACallback {
    final InviteRequestManager owner;

    SendInviteRetryCallback(InviteRequestManager owner) {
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
        switch (code) {
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
            case WACallback.CODE_NO_PERMISSION:
                // Token problem: log in with Facebook again before retrying
                FbLoginManager.getInstance().login(owner.activity, true, owner.resultCallback, null);
                break;
            default:
                // Progress is hidden only on this path; on the login path it is left to whatever
                // handles owner.resultCallback.
                owner.hideProgress();
                if (owner.callback != null) {
                    owner.callback.onError(code, message, null, null);
                }
                break;
        }
    }
}
