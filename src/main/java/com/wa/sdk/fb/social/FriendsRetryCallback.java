/*
 * Callback for the first user_friends permission request of a query. Success starts the friends or
 * invitable friends task chosen by the request state captured at construction, and a cancel
 * reaches the manager's callback. A failure from a missing Facebook login, a mismatched account or
 * a missing permission starts a Facebook login that asks for user_friends; its outcome returns
 * through the manager's resultCallback. Any other failure is reported as an error.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

class FriendsRetryCallback implements WACallback {

    final FacebookFriendsManager manager;
    final RequestState queryType;

    FriendsRetryCallback(FacebookFriendsManager facebookFriendsManager, RequestState requestState) {
        this.manager = facebookFriendsManager;
        this.queryType = requestState;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        onFailure(code, message, (WAResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onResult(code, message, (WAResult) result);
    }

    public void onResult(int code, String message, WAResult result) {
        switch (this.queryType) {
            case QUERY_INVITABLE_FRIENDS:
                this.manager.startInvitableFriendsQuery();
                return;
            case QUERY_FRIENDS:
                this.manager.startFriendsQuery();
                return;
            // States other than the two queries are reported as a cancel.
            default:
                if (this.manager.callback != null) {
                    this.manager.callback.onCancel();
                }
                return;
        }
    }

    @Override
    public void onCancel() {
        if (this.manager.callback != null) {
            this.manager.callback.onCancel();
        }
    }

    public void onFailure(int code, String message, WAResult result, Throwable throwable) {
        switch (code) {
            // Facebook session or permission errors: log in again, asking for the friends permission
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
            case WACallback.CODE_NO_PERMISSION:
                // The login uses the activity stored by the query method, so a query must have set
                // it before this runs.
                FbLoginManager.getInstance().login(this.manager.activity, true, this.manager.resultCallback, this.manager.buildReadPermissionsJson());
                return;
            default:
                if (this.manager.callback != null) {
                    // Only the code and message are passed on; the result and throwable are
                    // dropped.
                    this.manager.callback.onError(code, message, null, null);
                    return;
                }
                return;
        }
    }
}
