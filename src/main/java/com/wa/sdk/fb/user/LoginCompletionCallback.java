/*
 * Handles the first login attempt made to fetch account info. On success it starts a
 * FetchAccountTask whose result goes straight to callback. For permission, not-logged-in or
 * account-mismatch errors it logs in again through the owner with a LoginRetryCallback; that retry
 * then requests the account and fetches it. Any other error reaches callback with the result and
 * throwable dropped. The activity is used only for that retry.
 */
package com.wa.sdk.fb.user;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/*package*/ class LoginCompletionCallback implements WACallback {

    /*package*/ LoginCompletionCallback(FbLoginManager owner, WACallback callback, Activity activity) {
        this.owner = owner;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        handleError(code, message, (WAResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        fetchAccount(code, message, (WAResult) result);
    }

    /**
     * The login result is ignored, because the task reads the current access token on its own.
     */
    public void fetchAccount(int code, String message, WAResult result) {
        (new FetchAccountTask(this.owner, this.callback)).execute(new String[0]);
    }

    @Override
    public void onCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        } else {
            return;
        }
    }

    public void handleError(int errCode, String errMsg, WAResult result, Throwable throwable) {
        switch (errCode) {
            case WACallback.CODE_NO_PERMISSION:
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
                // For these codes, log in again and then fetch the account info.
                // The retry passes silently as true and no options.
                this.owner.login(this.activity, true, new LoginRetryCallback(this), null);
                return;

            // Every code not listed above is final and is reported with its original code and
            // message.
            default:
                if (this.callback != null) {
                    this.callback.onError(errCode, errMsg, null, null);
                }
                return;
        }
    }

    final FbLoginManager owner;
    final WACallback callback;
    final Activity activity;
}
