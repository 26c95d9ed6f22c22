/*
 * Handles the Facebook login result registered on FbLoginManager: a platform-only login gets a
 * WALoginResult carrying the Facebook user id and token, any other success is exchanged for a WA
 * session with loginWA, and cancels or errors go to the stored login callback.
 */
package com.wa.sdk.fb.user;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * The Facebook login's outcome: a Facebook-only login reports the token, otherwise it goes on to
 * the WA login through LoginCallbackAdapter.
 */
class FbLoginCallback implements FacebookCallback<LoginResult> {
    final FbLoginManager manager;

    FbLoginCallback(FbLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // The WA path reports through LoginCallbackAdapter, not directly here, and runs even with
        // no login callback set.
        if (!manager.onlyLoginPlatform) {
            manager.loginWA(token, new LoginCallbackAdapter(this, token));
        } else if (manager.loginCallback != null) {
            WALoginResult result = new WALoginResult();
            result.setCode(WACallback.CODE_SUCCESS);
            result.setMessage("Login with facebook success");
            result.setPlatform("FACEBOOK");
            result.setPlatformUserId(token.getUserId());
            result.setPlatformToken(token.getToken());
            manager.loginCallback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
        }
    }

    @Override
    public void onCancel() {
        if (manager.loginCallback != null) {
            manager.loginCallback.onCancel();
        }
    }

    @Override
    public void onError(FacebookException error) {
        if (manager.loginCallback != null) {
            // Errors are reported as CODE_LOGIN_FAILURE with the Facebook message appended and no
            // result.
            manager.loginCallback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed:" + error.getMessage(), null, error);
        }
    }
}
