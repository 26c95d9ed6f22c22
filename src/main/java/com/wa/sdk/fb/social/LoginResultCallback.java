/*
 * Routes each login outcome to the owning manager: success and error pass on with the result cast
 * to WALoginResult, and a cancel runs the owner's cancelCallbacks.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Hands a re-login's outcome back to its manager.
 */
class LoginResultCallback implements WACallback {
    final FbSocialBase owner;

    LoginResultCallback(FbSocialBase owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        // A null result passes the cast unchanged.
        owner.onLoginSuccess(code, message, (WALoginResult) result);
    }

    @Override
    public void onCancel() {
        owner.cancelCallbacks();
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        owner.onLoginError(code, message, (WALoginResult) result, throwable);
    }
}
