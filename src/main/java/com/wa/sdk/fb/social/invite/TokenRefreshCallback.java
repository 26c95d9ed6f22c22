/*
 * Handles the execute call that AppInviteManager.startInvite makes. Success hides progress and
 * opens the invite dialog, and cancel goes to the caller's callback. For the account-mismatch,
 * not-logged-in and no-permission codes it starts a Facebook login with loginCallback, so the flow
 * continues in LoginCallback. Other codes hide progress and reach the caller without their extra
 * data or throwable.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

class TokenRefreshCallback implements WACallback {
    final AppInviteManager owner;

    TokenRefreshCallback(AppInviteManager owner) {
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
        owner.showInviteDialog();
    }

    @Override
    public void onCancel() {
        owner.hideProgress();
        if (owner.callback != null) {
            owner.callback.onCancel();
        }
    }

    public void onErrorResult(int code, String message, WAResult extraData, Throwable throwable) {
        // Progress stays visible on the login path until LoginCallback or InviteDialogCallback
        // hides it.
        switch (code) {
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
            case WACallback.CODE_NO_PERMISSION:
                // Token problem: log in with Facebook again before inviting
                FbLoginManager.getInstance().login(owner.activity, true, owner.loginCallback, null);
                break;
            default:
                owner.hideProgress();
                if (owner.callback != null) {
                    owner.callback.onError(code, message, null, null);
                }
                break;
        }
    }
}
