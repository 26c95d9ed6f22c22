/*
 * First permission-check callback for a query. Success runs the query task at once and cancel goes
 * to the caller, while an error either starts a Facebook login or is reported to the caller's
 * queryCallback.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

class LoginRetryCallback implements WACallback {
    final GameRequestManager owner;

    LoginRetryCallback(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable ex) {
        onRetryError(code, message, (WAResult) result, ex);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onRetrySuccess(code, message, (WAResult) result);
    }

    public void onRetrySuccess(int code, String message, WAResult result) {
        owner.executeQuery();
    }

    @Override
    public void onCancel() {
        if (this.owner.queryCallback != null) {
            this.owner.queryCallback.onCancel();
        }
    }

    public void onRetryError(int code, String message, WAResult result, Throwable ex) {
        switch (code) {
            // These codes require a fresh Facebook login before retrying
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
            case WACallback.CODE_NO_PERMISSION:
                // Logs in with the stored activity and reports through the owner's resultCallback,
                // so on this path the caller's queryCallback is not called from here.
                FbLoginManager.getInstance().login(owner.activity, true, this.owner.resultCallback, null);
                break;
            default:
                // Every other code ends the query, passing only the code and message to the
                // caller.
                if (this.owner.queryCallback != null) {
                    this.owner.queryCallback.onError(code, message, null, null);
                }
                break;
        }
    }
}
