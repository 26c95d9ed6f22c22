/*
 * Receives the outcome of the account request made after a retried login, reaching the caller's
 * callback through parent.parent, which is the LoginCompletionCallback. On success it ignores the
 * result and starts a FetchAccountTask that reports the WAUser directly to that callback. Errors
 * and cancels are forwarded to the same callback.
 */
package com.wa.sdk.fb.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/*package*/ class AccountFetchCallback implements WACallback {

    /*package*/ AccountFetchCallback(LoginRetryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        // result must be a WAResult or null; any other type throws ClassCastException.
        reportFailure(code, message, (WAResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        fetchAccount(code, message, (WAResult) result);
    }

    /**
     * The code, message and result are unused; the task reads the current access token itself.
     */
    public void fetchAccount(int code, String message, WAResult result) {
        (new FetchAccountTask(this.parent.parent.owner, this.parent.parent.callback))
                .execute(new String[0]);
    }

    @Override
    public void onCancel() {
        if (this.parent.parent.callback != null) {
            this.parent.parent.callback.onCancel();
        } else {
            return;
        }
    }

    /**
     * Only code and message are passed on, and result and throwable are replaced by null.
     */
    public void reportFailure(int code, String message, WAResult result,
                              Throwable throwable) {
        if (this.parent.parent.callback != null) {
            this.parent.parent.callback.onError(code, message, null, null);
        } else {
            return;
        }
    }

    final LoginRetryCallback parent;
}
