package com.wa.sdk.fb.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Collection;

/*package*/ class LoginRetryCallback implements WACallback {

    /*package*/ LoginRetryCallback(LoginCompletionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int i, String s, Object obj, Throwable throwable) {
        reportFailure(i, s, (WALoginResult) obj, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object obj) {
        retryLogin(i, s, (WALoginResult) obj);
    }

    public void retryLogin(int i, String s, WALoginResult walogin_result) {
        // Requests the account with a null collection; its outcome goes through
        // AccountFetchCallback.
        this.parent.owner.requestAccount((Collection) null, new AccountFetchCallback(this));
    }

    @Override
    public void onCancel() {
        // Cancellation is passed to the callback of the original LoginCompletionCallback.
        if (this.parent.callback != null) {
            this.parent.callback.onCancel();
        } else {
            return;
        }
    }

    public void reportFailure(int i, String s, WALoginResult walogin_result,
                              Throwable throwable) {
        if (this.parent.callback != null) {
            WACallback wacallback = this.parent.callback;
            // Every retry failure is reported as -203, whatever its own code. With a throwable
            // whose message is "timeout", the text is "Login with facebook failed:timeout"; a null
            // message appends "null".
            int j = -203;
            StringBuilder stringbuilder = (new StringBuilder())
                    .append("Login with facebook failed:");
            String s1;
            if (throwable == null) {
                s1 = "";
            } else {
                s1 = throwable.getMessage();
            }
            wacallback.onError(j, stringbuilder.append(s1).toString(), null, throwable);
        } else {
            return;
        }
    }

    final LoginCompletionCallback parent;
}
