/*
 * Handles the retried login started by LoginCompletionCallback. On success it calls the owner's
 * requestAccount with an AccountFetchCallback, which later starts a FetchAccountTask. Failure and
 * cancel go to the original caller's callback, which is held by the parent.
 */
package com.wa.sdk.fb.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/*package*/ class LoginRetryCallback implements WACallback {

    /*package*/ LoginRetryCallback(LoginCompletionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        reportFailure(code, message, (WALoginResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        checkAccount(code, message, (WALoginResult) result);
    }

    /**
     * The login result is not inspected, and null is passed as the first argument of
     * requestAccount.
     */
    public void checkAccount(int code, String message, WALoginResult result) {
        this.parent.owner.requestAccount(null, new AccountFetchCallback(this));
    }

    @Override
    public void onCancel() {
        if (this.parent.callback != null) {
            this.parent.callback.onCancel();
        } else {
            return;
        }
    }

    /**
     * Every error code becomes CODE_LOGIN_FAILURE, and the message is the prefix followed by the
     * throwable's message. For example, a throwable with message "timeout" gives "Login with
     * facebook failed:timeout". With no throwable the message ends at the colon, and a null
     * getMessage appends "null".
     */
    public void reportFailure(int code, String message, WALoginResult result,
                              Throwable throwable) {
        if (this.parent.callback != null) {
            StringBuilder stringbuilder = (new StringBuilder())
                    .append("Login with facebook failed:");
            String reason;
            if (throwable == null) {
                reason = "";
            } else {
                reason = throwable.getMessage();
            }
            this.parent.callback.onError(WACallback.CODE_LOGIN_FAILURE, stringbuilder.append(reason).toString(), null, throwable);
        } else {
            return;
        }
    }

    final LoginCompletionCallback parent;
}
