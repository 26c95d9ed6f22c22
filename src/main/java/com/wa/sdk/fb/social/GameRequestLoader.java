/*
 * Singleton that starts a LoadRequestTask for a message straight away, with no permission check or
 * login retry, which is why its login and cancel hooks are empty.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

public class GameRequestLoader extends FbSocialBase {
    private static GameRequestLoader instance = null;

    public static GameRequestLoader getInstance() {
        synchronized (GameRequestLoader.class) {
            if (instance == null) {
                instance = new GameRequestLoader();
            }
            return instance;
        }
    }

    private LoadRequestTask loadTask;

    private String requestMessage;
    WACallback callback;

    private GameRequestLoader() {
    }

    @Override
    protected void onLoginSuccess(int code, String message, WALoginResult result) {
    }

    @Override
    protected void cancelCallbacks() {

    }

    @Override
    protected void onLoginError(int code, String message, WALoginResult result, Throwable ex) {

    }

    /**
     * Overwrites the message, callback, activity and task reference on the shared instance each
     * call. Unlike GameRequestManager, a null message reaches the task unchanged.
     */
    public void queryRequests(Activity activity, String message, WACallback callback) {
        this.requestMessage = message;
        this.callback = callback;
        this.activity = activity;
        loadTask = new LoadRequestTask(this, activity);
        loadTask.execute(new String[]{this.requestMessage});
    }
}
