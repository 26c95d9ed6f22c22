/*
 * Singleton that drives game-request queries and deletes. Each public call records its caller
 * callback, sets requestState and starts a permission check whose callback either runs a
 * QueryRequestTask or DeleteRequestTask or reports back. A query that fails for login reasons goes
 * through LoginRetryCallback to a fresh login, and onLoginSuccess then re-checks with
 * GameRequestQueryCallback, which does not log in again. State and callbacks live in single
 * fields, so starting a new operation redirects later login and cancel hooks to it.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

public class GameRequestManager extends FbSocialBase {

    private static GameRequestManager instance = null;

    public static GameRequestManager getInstance() {
        synchronized (GameRequestManager.class) {
            if (instance == null) {
                instance = new GameRequestManager();
            }
            return instance;
        }
    }

    private String requestMessage;

    private QueryRequestTask queryTask;
    private DeleteRequestTask deleteTask;

    private GameRequestManager() {
    }

    @Override
    protected void onLoginSuccess(int code, String message, WALoginResult result) {
        // Only a pending query is resumed after login; in DELETE_REQUEST or NONE state a
        // successful login does nothing further.
        switch (this.requestState) {
            case QUERY_REQUEST:
                checkPermissions(null, new GameRequestQueryCallback(this));
                break;
        }
    }

    @Override
    protected void cancelCallbacks() {
        switch (this.requestState) {
            case QUERY_REQUEST:
                if (this.queryCallback != null) {
                    this.queryCallback.onCancel();
                }
                break;
            case DELETE_REQUEST:
                if (this.deleteCallback != null) {
                    this.deleteCallback.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onLoginError(int code, String message, WALoginResult result, Throwable ex) {
        switch (this.requestState) {
            case QUERY_REQUEST:
                if (this.queryCallback != null) {
                    // Query failures use the fixed code -203, while delete failures pass the login's
                    // code through.
                    this.queryCallback.onError(WACallback.CODE_LOGIN_FAILURE, message, null, ex);
                }
                break;
            case DELETE_REQUEST:
                if (this.deleteCallback != null) {
                    this.deleteCallback.onError(code, message, null, ex);
                }
                break;
        }
    }

    WACallback queryCallback;

    public void queryRequests(Activity activity, String message, WACallback callback) {
        this.activity = activity;
        this.queryCallback = callback;
        this.requestMessage = message;

        this.requestState = RequestState.QUERY_REQUEST;

        // activity is stored first because LoginRetryCallback passes it to the login call.
        checkPermissions(null, new LoginRetryCallback(this));
    }

    WACallback deleteCallback;

    public void deleteRequest(String objectId, WACallback callback) {
        this.deleteCallback = callback;

        this.requestState = RequestState.DELETE_REQUEST;

        checkPermissions(null, new DeleteRequestCallback(this, objectId, callback));
    }

    final void executeQuery() {
        this.queryTask = new QueryRequestTask(this);
        // A null message becomes an empty string before it reaches the task, and the replacement
        // stays in the field.
        if (null == this.requestMessage) {
            this.requestMessage = "";
        }
        this.queryTask.execute(new String[]{this.requestMessage});
    }

    void executeDelete(String objectId) {
        this.deleteTask = new DeleteRequestTask(this);
        this.deleteTask.execute(new String[]{objectId});
    }
}
