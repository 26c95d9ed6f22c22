/*
 * Sends game requests: sendRequest stores the activity, type, result holder and callback, builds
 * the dialog content and runs the inherited execute with SendInviteRetryCallback, and after a
 * re-login onLoginSuccess runs it again with SendInviteCallback. showRequestDialog reports into
 * the stored result and callback, so the fields hold only the latest send's state and a later send
 * replaces what an open dialog reports to.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.fb.social.FbSocialBase;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.user.model.WALoginResult;

import java.util.List;

/**
 * Singleton that sends game requests (invites, requests, gifts) through the game request dialog.
 * Each send replaces the stored activity, content and callback.
 */
public class InviteRequestManager extends FbSocialBase {
    private static InviteRequestManager instance;

    /**
     * The caller's callback of the current send.
     */
    WACallback callback;
    /**
     * Id of the last request the dialog sent, kept after the callback returns.
     */
    String requestId;
    private String requestType;
    private GameRequestContent content;
    private WARequestSendResult result;

    public static synchronized InviteRequestManager getInstance() {
        if (instance == null) {
            instance = new InviteRequestManager();
        }
        return instance;
    }

    private InviteRequestManager() {
    }

    /**
     * requestType is INVITE, REQUEST, GIFT_SEND or GIFT_ASK; the request data carries it as
     * actionType. result is filled and given to the callback.
     */
    public void sendRequest(Activity activity, String requestType, String title, String message, String objectId,
                            List<String> recipients, WARequestSendResult result, WACallback callback) {
        // These fields are read later by the dialog callback, so they must be set before the
        // session check starts.
        this.activity = activity;
        this.requestType = requestType;
        this.result = result;
        this.callback = callback;
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setRecipients(recipients).setData("{\"actionType\":\"" + String.valueOf(requestType).toLowerCase() + "\"}");
        // Only the two gift types set an action type and object id; INVITE and other types send no
        // object.
        if ("GIFT_SEND".equals(requestType)) {
            builder.setActionType(GameRequestContent.ActionType.SEND).setObjectId(objectId);
        } else if ("GIFT_ASK".equals(requestType)) {
            builder.setActionType(GameRequestContent.ActionType.ASKFOR).setObjectId(objectId);
        }
        content = builder.build();
        // The progress indicator shown here is hidden by the login error and cancel paths below.
        showProgress(activity, null, null);
        execute(null, new SendInviteRetryCallback(this));
    }

    /**
     * Shows the dialog; a sent invite records its recipients' invite time in
     * "fb_recent_invite_friends".
     */
    void showRequestDialog() {
        // A new dialog per show, registered on the inherited callbackManager, so its result is
        // dispatched by that callback manager.
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result sent) {
                requestId = sent.getRequestId();
                if ("INVITE".equals(requestType)) {
                    // The preferences file is opened lazily on the first sent invite and kept in
                    // the FbSocialBase field that FriendsTask reads invite times from.
                    if (sharedPrefs == null) {
                        sharedPrefs = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "fb_recent_invite_friends");
                    }
                    for (String id : sent.getRequestRecipients()) {
                        // One timestamp per recipient id; a repeat invite overwrites the older
                        // time, which restarts that friend's invite window.
                        sharedPrefs.saveLong(id, System.currentTimeMillis());
                    }
                }
                // The caller's own result object is filled and returned, so gift and invite
                // callers get their subtype back.
                result.setCode(WACallback.CODE_SUCCESS);
                result.setMessage("Send request success");
                result.setRequestId(requestId);
                result.setRecipients(sent.getRequestRecipients());
                if (callback != null) {
                    callback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(WACallback.CODE_EXCEPTION, error.getMessage(), null, error);
                }
            }
        });
        gameRequestDialog.show(content);
    }

    /**
     * Deletes a request by id with a Graph DELETE; a failure is only logged and not reported
     * further.
     */
    static void deleteRequest(InviteRequestManager manager, String requestId) {
        try {
            FbSdkBase.graph("/" + requestId, new Bundle(), HttpMethod.DELETE);
        } catch (Exception e) {
            LogUtil.e(SdkTag.tag, "InviteRequestManager--delete request failed: " + e.getMessage());
        }
    }

    @Override
    protected void onLoginSuccess(int code, String message, WALoginResult result) {
        // After a re-login the send continues with SendInviteCallback rather than the retrying
        // callback.
        execute(null, new SendInviteCallback(this));
    }

    @Override
    protected void onLoginError(int code, String message, WALoginResult result, Throwable throwable) {
        // Failure paths hide the progress shown in sendRequest before reporting
        // CODE_LOGIN_FAILURE.
        hideProgress();
        if (callback != null) {
            callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login with facebook failed:" + message, null, throwable);
        }
    }

    @Override
    protected void cancelCallbacks() {
        hideProgress();
        if (callback != null) {
            callback.onCancel();
        }
    }
}
