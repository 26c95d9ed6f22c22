package com.wa.sdk.fb.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/*package*/ class AccountFetchCallback implements WACallback {

    /*package*/ AccountFetchCallback(LoginRetryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int i, String s, Object obj, Throwable throwable) {
        // obj must be a WAResult or null; any other type throws ClassCastException.
        reportFailure(i, s, (WAResult) obj, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object obj) {
        fetchAccount(i, s, (WAResult) obj);
    }

    /**
     * The callback comes from the LoginCompletionCallback two parents up.
     */
    public void fetchAccount(int i, String s, WAResult walogin_result) {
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
     * Failures keep their code and message but drop the result and throwable.
     */
    public void reportFailure(int i, String s, WAResult walogin_result,
                              Throwable throwable) {
        if (this.parent.parent.callback != null) {
            WACallback wacallback = this.parent.parent.callback;
            int j = i;
            String s1 = s;
            wacallback.onError(j, s1, null, null);
        } else {
            return;
        }
    }

    final LoginRetryCallback parent;
}
