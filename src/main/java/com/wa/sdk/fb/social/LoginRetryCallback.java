package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

/**
 * First permission-check callback for a query. Certain error codes start a Facebook login instead
 * of failing the query.
 */
class LoginRetryCallback implements WACallback {
    final GameRequestManager owner;

    LoginRetryCallback(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int requestCode, String requestName, Object result, Throwable ex) {
        onRetryError(requestCode, requestName, (WAResult) result, ex);
    }

    @Override
    public void onSuccess(int requestCode, String requestName, Object result) {
        onRetrySuccess(requestCode, requestName, (WAResult) result);
    }

    public void onRetrySuccess(int requestCode, String requestName, WAResult result) {
        owner.executeQuery();
    }

    @Override
    public void onCancel() {
        if (this.owner.queryCallback != null) {
            this.owner.queryCallback.onCancel();
        }
    }

    public void onRetryError(int requestCode, String requestName, WAResult result, Throwable ex) {
        switch (requestCode) {
            // These codes require a fresh Facebook login before retrying
            case -211:
            case -207:
            case -204:
                // The login outcome is delivered to the owner's resultCallback, not to this
                // object.
                FbLoginManager.getInstance().login(owner.activity, true, this.owner.resultCallback, null);
                break;
            default:
                // Any other code ends the query with an error to the caller, with a null result
                // and exception.
                if (this.owner.queryCallback != null) {
                    this.owner.queryCallback.onError(requestCode, requestName, null, null);
                }
                break;
        }
    }
}
