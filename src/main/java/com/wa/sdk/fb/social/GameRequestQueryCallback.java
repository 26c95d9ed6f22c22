package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Permission-check callback used when a query resumes after login. Success runs the query; cancel
 * and error go to the owner's queryCallback.
 */
class GameRequestQueryCallback implements WACallback {
    final GameRequestManager owner;

    GameRequestQueryCallback(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int requestCode, String requestName, Object result, Throwable ex) {
        onQueryError(requestCode, requestName, (WAResult) result, ex);
    }

    @Override
    public void onSuccess(int requestCode, String requestName, Object result) {
        onQuerySuccess(requestCode, requestName, (WAResult) result);
    }

    public void onQuerySuccess(int requestCode, String requestName, WAResult result) {
        owner.executeQuery();
    }

    @Override
    public void onCancel() {
        if (this.owner.queryCallback != null) {
            this.owner.queryCallback.onCancel();
        }
    }

    public void onQueryError(int requestCode, String requestName, WAResult result, Throwable ex) {
        if (this.owner.queryCallback != null) {
            // Only the code and name reach the caller; result and exception are passed as null.
            this.owner.queryCallback.onError(requestCode, requestName, null, null);
        }
    }
}
