/*
 * Runs the delete once the permission check started by GameRequestManager.deleteRequest passes,
 * using the stored request id. On error or cancel it tells the caller's callback instead. Unlike
 * the query path, no login retry is tried here.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class DeleteRequestCallback implements WACallback {
    final GameRequestManager owner;
    final String requestId;
    final WACallback callback;

    DeleteRequestCallback(GameRequestManager owner, String requestId, WACallback callback) {
        this.owner = owner;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable ex) {
        onDeleteError(code, message, (WAResult) result, ex);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onDeleteSuccess(code, message, (WAResult) result);
    }

    public void onDeleteSuccess(int code, String message, WAResult result) {
        // The permission result is discarded; success only means the delete task may now run for
        // the id captured at construction.
        owner.executeDelete(this.requestId);
    }

    @Override
    public void onCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    public void onDeleteError(int code, String message, WAResult result, Throwable ex) {
        if (this.callback != null) {
            // Only the code and message reach the caller; the result and throwable are replaced
            // with null.
            this.callback.onError(code, message, null, null);
        }
    }
}
