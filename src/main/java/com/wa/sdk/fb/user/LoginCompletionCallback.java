package com.wa.sdk.fb.user;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/*package*/ class LoginCompletionCallback implements WACallback {

    /*package*/ LoginCompletionCallback(FbLoginManager owner, WACallback wacallback, Activity activity) {
        this.owner = owner;
        this.callback = wacallback;
        this.activity = activity;
    }

    @Override
    public void onError(int i, String s, Object obj, Throwable throwable) {
        handleError(i, s, (WAResult) obj, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object obj) {
        retryLogin(i, s, (WAResult) obj);
    }

    /**
     * The success arguments are ignored; a new account fetch starts with the original callback.
     */
    public void retryLogin(int i, String s, WAResult result) {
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
            // Only these three codes lead to a retry; success of that login fetches the account
            // through LoginRetryCallback.
            case -204:
            case -207:
            case -211:
                // For these codes, log in again and then fetch the account info.
                WACallback wacallback = new LoginRetryCallback(this);
                // The retry passes silently as true and no options.
                this.owner.login(this.activity, true, wacallback, null);
                return;

            // Other codes reach the callback without result or throwable; a null callback drops
            // them.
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
