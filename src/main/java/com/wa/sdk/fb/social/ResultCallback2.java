package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Hands a re-login's outcome back to its manager.
 */
class ResultCallback2 implements WACallback {
    final FbSocialBase owner;

    ResultCallback2(FbSocialBase owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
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
