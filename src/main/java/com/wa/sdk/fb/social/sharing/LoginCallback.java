/*
 * Handles the result of a Facebook login that the share flow started. On success it starts a
 * permission request, and a PermissionCallback built from this object then publishes. On cancel or
 * error it calls flow.finish() and reports a login failure to the flow's callback.
 */
package com.wa.sdk.fb.social.sharing;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

import java.util.Collections;

class LoginCallback implements WACallback {
    final ShareFlow flow;
    LoginCallback(ShareFlow flow){
        this.flow  = flow ;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        // The cast means a non-null result of another type throws ClassCastException.
        onLoginError(code, message, (WALoginResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onLoginSuccess(code, message, (WALoginResult) result);
    }

    /**
     * Null is passed as the permission list only when publish is not granted and the flow is
     * read-only. In every other case publish_actions is requested.
     */
    public void onLoginSuccess(int code, String message, WALoginResult result){
        // Request the publish permission unless it is not needed
        flow.requestPermissions(!flow.publishGranted && flow.readOnly ? null : Collections.singletonList("publish_actions"),
                new PermissionCallback(this));
    }

    @Override
    public void onCancel() {
        flow.finish();
        // A cancel is reported as an error only while an action is pending. With NONE it ends
        // silently.
        switch (flow.pendingAction) {
            case NONE:
                break;

            default:
                flow.pendingAction = PendingAction.NONE;
                if(flow.callback != null) {
                    flow.callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed", null, null);
                }
                break;
        }

    }

    public void onLoginError(int code, String message, WALoginResult result, Throwable throwable){
        flow.finish();
        // Both branches send the same error. Only the non-NONE branch also resets pendingAction.
        // The message gets the throwable's message appended, or nothing when the throwable is
        // null.
        switch (flow.pendingAction) {
            case NONE:
                if(flow.callback != null) {
                    flow.callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed:" + (throwable == null ? "" : throwable.getMessage()), null, throwable);
                }
                break;

            default:
                flow.pendingAction = PendingAction.NONE;
                if(flow.callback != null) {
                    flow.callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed:" + (throwable == null ? "" : throwable.getMessage()), null, throwable);
                }
                break;
        }

    }

}
