/*
 * Handles the permission re-check after a successful login during a query. Success runs the query
 * task, while errors and cancels go straight to the caller's queryCallback without another login
 * attempt.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class GameRequestQueryCallback implements WACallback {
    final GameRequestManager owner;

    GameRequestQueryCallback(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable ex) {
        onQueryError(code, message, (WAResult) result, ex);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onQuerySuccess(code, message, (WAResult) result);
    }

    public void onQuerySuccess(int code, String message, WAResult result) {
        owner.executeQuery();
    }

    @Override
    public void onCancel() {
        if (this.owner.queryCallback != null) {
            this.owner.queryCallback.onCancel();
        }
    }

    public void onQueryError(int code, String message, WAResult result, Throwable ex) {
        if (this.owner.queryCallback != null) {
            // Only code and message are forwarded; the result and throwable are replaced with
            // null.
            this.owner.queryCallback.onError(code, message, null, null);
        }
    }
}
