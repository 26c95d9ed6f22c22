/*
 * Handles the result of a reauthorization in the share flow. On success it publishes, or it shows
 * progress and starts a fresh Facebook login through flow.loginCallback when the user is logged
 * out or needs reauth. Account mismatch, missing platform login and missing permission errors take
 * the same login path. Other errors go to the flow's callback.
 */
package com.wa.sdk.fb.social.sharing;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

class LoginRetryCallback implements WACallback {
    final ShareFlow flow;
    LoginRetryCallback(ShareFlow flow){
        this.flow  = flow;
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        onReauthError(code, message, (WAResult) result, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        onReauthSuccess(code, message, (WAResult) result);
    }

    public void onReauthSuccess(int code, String message, WAResult result){
        flow.finish();
        // A read-only flow without publish permission publishes at once and skips the login-state
        // check.
        if (!flow.publishGranted && flow.readOnly) {
            flow.publish();
        }else  if(!flow.isLoggedIn() || flow.needsReauth()){
            // The progress is shown before a fresh login whenever the user is logged out or needs
            // reauth.
            flow.showProgress(flow.activity, null, null);
            FbLoginManager.getInstance().login(flow.activity,
                    true,
                    flow.loginCallback,
                    flow.getScope());
        }else{
            flow.publish();
        }
    }

    @Override
    public void onCancel() {
        // A cancelled reauth is passed on as a cancel, not as an error.
        flow.finish();
        if(flow.callback != null) {
            flow.callback.onCancel();
        }
    }

    public void onReauthError(int code, String message, WAResult result, Throwable throwable){
        flow.finish();

        switch (code) {
            case WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH:
                // fall through
            case WACallback.CODE_NOT_LOGIN_WITH_PLATFORM:
                // fall through
            case WACallback.CODE_NO_PERMISSION:
                // These three codes retry through a new login instead of failing. The return skips
                // the error report below.
                flow.showProgress(flow.activity, null, null);
                FbLoginManager.getInstance().login(flow.activity,
                        true,
                        flow.loginCallback,
                        flow.getScope());
                return;
        }

        flow.finish();
        if(flow.callback != null) {
            // The result and throwable are not passed on. Only the code and message reach the
            // caller.
            flow.callback.onError(code, message, null, null);
        }
    }

}
