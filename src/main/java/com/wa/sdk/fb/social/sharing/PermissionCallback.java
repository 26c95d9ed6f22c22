/*
 * Handles the outcome of the permission request made after login. It reaches the share flow
 * through the LoginCallback it was built with. Success publishes, while cancel and error end the
 * flow and are passed to the flow's callback.
 */
package com.wa.sdk.fb.social.sharing;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class PermissionCallback implements WACallback {
    final LoginCallback loginCallback;

    PermissionCallback(LoginCallback loginCallback){
        this.loginCallback = loginCallback;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        onPublishError(code, message, (WAResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onPublishSuccess(code, message, (WAResult) result);
    }

    public void onPublishSuccess(int code, String message, WAResult result){
        // finish is called before publish, so the flow is finished before publishing starts.
        loginCallback.flow.finish();
        loginCallback.flow.publish();
    }

    @Override
    public void onCancel() {
        loginCallback.flow.finish();
        if(loginCallback.flow.callback != null) {
            loginCallback.flow.callback.onCancel();
        }
    }

    public void onPublishError(int code, String message, WAResult result, Throwable throwable){
        loginCallback.flow.finish();
        if(loginCallback.flow.callback != null) {
            // The original result and throwable are dropped. Only the code and message are
            // forwarded.
            loginCallback.flow.callback.onError(code, message, null, null);
        }
    }

}
