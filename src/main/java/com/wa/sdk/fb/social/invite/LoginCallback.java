/*
 * Receives the result of the Facebook login that TokenRefreshCallback starts on token errors. A
 * successful login calls execute again with InviteDialogCallback and leaves progress showing, so
 * InviteDialogCallback hides it. Cancel and error hide progress and go to the caller, and errors
 * are reported as CODE_LOGIN_FAILURE.
 */
package com.wa.sdk.fb.social.invite;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginCallback implements WACallback {
    final AppInviteManager owner;

    LoginCallback(AppInviteManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message, Object extraData, Throwable throwable) {
        onLoginError(code, message, (WALoginResult) extraData, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object extraData) {
        onLoginSuccess(code, message, (WALoginResult) extraData);
    }

    public void onLoginSuccess(int code, String message, WALoginResult loginResult) {
        owner.execute(null, new InviteDialogCallback(this));
    }

    @Override
    public void onCancel() {
        owner.hideProgress();
        if (owner.callback != null) {
            owner.callback.onCancel();
        }
    }

    public void onLoginError(int code, String message, WALoginResult loginResult, Throwable throwable) {
        owner.hideProgress();
        if (owner.callback != null) {
            // Example: a throwable with message x gives "Login with facebook failed:x", and a null
            // throwable leaves only the prefix.
            owner.callback.onError(WACallback.CODE_LOGIN_FAILURE,
                                   "Login with facebook failed:" + (throwable == null ? "" : throwable.getMessage()),
                                   null, throwable);
        }
    }
}
