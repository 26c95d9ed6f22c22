/*
 * Callback for the permission request made after a re-login. Success starts the query named by the
 * captured request state. A cancel or any failure goes to the manager's current callback, with no
 * further retry. The state is captured at construction, so a later change to the manager's
 * requestState does not redirect it.
 */
package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class FriendsQueryCallback implements WACallback {

    final FacebookFriendsManager manager;
    final RequestState queryType;

    FriendsQueryCallback(FacebookFriendsManager facebookFriendsManager, RequestState requestState) {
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
            default:
                // Any other captured state means no query is pending, so it is reported as a
                // cancel.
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
        if (this.manager.callback != null) {
            // The result and throwable are dropped; the caller sees only the code and message.
            this.manager.callback.onError(code, message, null, null);
        }
    }
}
