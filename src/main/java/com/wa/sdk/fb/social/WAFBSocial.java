/*
 * Maps each social call of the SDK interface onto one Facebook manager or task: sharing to a new
 * ShareFlow, app invites to AppInviteManager, friend queries to FacebookFriendsManager, game
 * requests and gifts to InviteRequestManager, invite records and rewards to FacebookInviteManager,
 * and received requests to GameRequestManager. Each call returns at once; the outcome reaches the
 * given callback later.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.social.invite.AppInviteManager;
import com.wa.sdk.fb.social.invite.FacebookInviteManager;
import com.wa.sdk.fb.social.invite.InviteRequestManager;
import com.wa.sdk.fb.social.sharing.ShareFlow;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;

import java.util.Collection;
import java.util.List;

/**
 * FACEBOOK/SOC: hands every call to the Facebook manager that does it. Results arrive through
 * WACallbackManager, so onActivityResult handles nothing here.
 */
public class WAFBSocial extends WAISocial {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share and login handlers are registered with WACallbackManager by request code, so
        // nothing is consumed here.
        return false;
    }

    @Override
    public void share(Activity activity, WAShareContent shareContent, boolean shareWithApi, String extInfo,
                      WACallback<WAShareResult> callback) {
        // A fresh flow per share keeps its own content, mode and callback; shareWithApi false
        // means the dialog, true the share API with publish permission. extInfo is not passed on.
        new ShareFlow(activity, shareContent, shareWithApi, callback).share();
    }

    @Override
    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback<WAResult> callback) {
        AppInviteManager.getInstance().startInvite(activity, appLinkUrl, previewImageUrl, callback);
    }

    @Override
    public void queryInvitableFriends(Activity activity, long duration, WACallback<WAFriendsResult> callback) {
        // duration is the invite window in ms: friends invited more recently than this are left
        // out.
        FacebookFriendsManager.getInstance().queryInvitableFriends(activity, duration, callback);
    }

    @Override
    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
        FacebookFriendsManager.getInstance().queryFriends(activity, callback);
    }

    @Override
    public void gameInvite(Activity activity, String title, String message, List<String> ids, WACallback<WAInviteResult> callback) {
        // Invites carry no object id; the request type INVITE also makes the dialog record the
        // recipients' invite times.
        InviteRequestManager.getInstance().sendRequest(activity, "INVITE", title, message, null, ids, new WAInviteResult(), callback);
    }

    @Override
    public void sendRequest(Activity activity, String requestType, String title, String message, String objectId,
                            List<String> receiptIds, WACallback<WARequestSendResult> callback, String extInfo) {
        // The requestType string is passed through as given and decides the action type and the
        // request data; extInfo is not passed on.
        InviteRequestManager.getInstance().sendRequest(activity, requestType, title, message, objectId, receiptIds,
                new WARequestSendResult(), callback);
    }

    @Override
    public void fbSendGift(Activity activity, String title, String message, String objectId, List<String> receipts,
                           WACallback<WAGiftingResult> callback) {
        // GIFT_SEND sets the SEND action type with objectId as the gift object.
        InviteRequestManager.getInstance().sendRequest(activity, "GIFT_SEND", title, message, objectId, receipts,
                new WAGiftingResult(), callback);
    }

    @Override
    public void fbAskForGift(Activity activity, String title, String message, String objectId, List<String> receipts,
                             WACallback<WAGiftingResult> callback) {
        // GIFT_ASK sets the ASKFOR action type with objectId.
        InviteRequestManager.getInstance().sendRequest(activity, "GIFT_ASK", title, message, objectId, receipts,
                new WAGiftingResult(), callback);
    }

    @Override
    public void createInviteRecord(String requestId, Collection<String> recipients, WACallback<WAResult> callback) {
        FacebookInviteManager.getInstance().sendInvites(requestId, recipients, callback);
    }

    @Override
    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
        FacebookInviteManager.getInstance().checkInstallReward(activity, callback);
    }

    @Override
    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
        FacebookInviteManager.getInstance().sendInviteEventReward(eventName, callback);
    }

    @Override
    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        // "send" keeps only requests whose Graph action_type is send, that is received gifts.
        GameRequestManager.getInstance().queryRequests(activity, "send", callback);
    }

    @Override
    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        // "askfor" keeps only requests asking the user for a gift.
        GameRequestManager.getInstance().queryRequests(activity, "askfor", callback);
    }

    @Override
    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
        // The activity is not needed to delete a request by its id.
        GameRequestManager.getInstance().deleteRequest(requestId, callback);
    }

    @Override
    public void queryFBGraphObjects(Activity activity, String objectType, WACallback<WAFBGraphObjectResult> callback) {
        // GameRequestLoader's singleton serves only as the parser for each Graph object entry; the
        // result goes straight to this callback.
        new GraphObjectsTask(GameRequestLoader.getInstance(), callback).execute(objectType);
    }
}
