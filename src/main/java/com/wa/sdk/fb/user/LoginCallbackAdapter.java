/*
 * Passes a login outcome on to the loginCallback held by parent.manager, using the Facebook
 * AccessToken supplied at construction. A non-null success result is forwarded unchanged, while a
 * null one is turned into CODE_ERROR with the message "Unknown error". On error, a non-null
 * WALoginResult is first filled with platform FACEBOOK and the token's user id and token string.
 * Every path does nothing when loginCallback is null.
 */
package com.wa.sdk.fb.user;

import com.facebook.AccessToken;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/*package*/ class LoginCallbackAdapter implements WACallback {

    /*package*/ LoginCallbackAdapter(FbLoginCallback parent,
                                     AccessToken accessToken) {
        this.parent = parent;
        this.accessToken = accessToken;
    }

    @Override
    public void onError(int code, String msg, Object result, Throwable throwable) {
        // result must be a WALoginResult or null; any other type throws ClassCastException.
        handleError(code, msg, (WALoginResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String msg, Object result) {
        handleResult(code, msg, (WALoginResult) result);
    }

    public void handleResult(int code, String msg, WALoginResult result) {
        if (this.parent.manager.loginCallback != null) {
            // Reporting a null success result as an error keeps onSuccess from ever receiving
            // null.
            if (result == null) {
                this.parent.manager.loginCallback.onError(WACallback.CODE_ERROR, "Unknown error", null, null);
                return;
            } else {
                this.parent.manager.loginCallback.onSuccess(code, msg, result);
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void onCancel() {
        if (this.parent.manager.loginCallback != null) {
            this.parent.manager.loginCallback.onCancel();
        }
    }

    public void handleError(int code, String msg, WALoginResult result, Throwable throwable) {
        if (this.parent.manager.loginCallback != null) {
            if (result != null) {
                result.setPlatform("FACEBOOK");
                // accessToken must be non-null whenever an error arrives with a result, or this
                // line throws NullPointerException.
                result.setPlatformUserId(this.accessToken.getUserId());
                result.setPlatformToken(this.accessToken.getToken());
            }
            this.parent.manager.loginCallback.onError(code, msg, result, throwable);
            return;
        } else {
            return;
        }
    }

    final FbLoginCallback parent;
    final AccessToken accessToken;
}
