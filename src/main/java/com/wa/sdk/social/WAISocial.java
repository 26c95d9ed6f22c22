/*
 * Base class for social components. Every operation except onActivityResult has an empty or fixed
 * default body, so a component overrides only the share, invite, friend, gift and request, game
 * sign-in, achievement, group and ranking calls it supports. Results come back only through the
 * WACallback passed to each method. The default bodies never call it, so a caller of an operation
 * that is not overridden gets no reply. The exceptions are displayAchievement, which returns
 * CODE_ERROR, and isGameSignedIn, which returns false.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;

public abstract class WAISocial {

    /**
     * The only abstract member, so every subclass has to implement it even if it overrides nothing
     * else.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The default ignores shareWithApi and extInfo along with everything else; only an overriding
     * component gives them meaning.
     */
    public void share(Activity activity, WAShareContent shareContent, boolean shareWithApi,String extInfo,
                         WACallback<WAShareResult> callback) {
    }

    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl,
                          WACallback<WAResult> callback) {
    }

    /**
     * duration is a long handed through unchanged; the default body does not use it.
     */
    public void queryInvitableFriends(Activity activity, long duration,
                                      WACallback<WAFriendsResult> callback) {
    }

    public void gameInvite(Activity activity, String title, String message,
                           List<String> ids, WACallback<WAInviteResult> callback) {
    }

    /**
     * Takes no Activity, unlike most methods here, so an override has no UI context to work with.
     */
    public void createInviteRecord(String requestId, Collection<String> recipients,
                                   WACallback<WAResult> callback) {
    }

    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
    }

    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
    }

    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
    }

    public void queryFBGraphObjects(Activity activity, String objectType,
                                    WACallback<WAFBGraphObjectResult> callback) {
    }

    public void fbSendGift(Activity activity, String title, String message, String objectId,
                           List<String> receipts, WACallback<WAGiftingResult> callback) {
    }

    public void fbAskForGift(Activity activity, String title, String message, String objectId,
                             List<String> receipts, WACallback<WAGiftingResult> callback) {
    }

    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
    }

    /**
     * Here the callback comes before extInfo, while the group methods below take extInfo before
     * the callback, so argument order must be checked when overriding.
     */
    public void sendRequest(Activity activity, String requestType, String title,
                            String message, String objectId, List<String> receiptIds,
                            WACallback<WARequestSendResult> callback,String extInfo) {
    }

    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
    }

    public void signOutGame() {
    }

    public void unlockAchievement(String id, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void increaseAchievement(String id, int numSteps,
                                    WACallback<WAUpdateAchievementResult> callback) {
    }

    /**
     * Both displayAchievement overloads return CODE_ERROR by default, and the callback overload
     * does not also call its callback, so callers must check the return value.
     */
    public int displayAchievement(Activity activity) {
        return WACallback.CODE_ERROR;
    }

    public int displayAchievement(Activity activity, WACallback<WAResult> callback) {
        return WACallback.CODE_ERROR;
    }

    /**
     * Defaults to false, so a component without game sign-in always reports the player as signed
     * out.
     */
    public boolean isGameSignedIn() {
        return false;
    }

    public void setStepsAchievement(String id, int numSteps,
                                    WACallback<WAUpdateAchievementResult> callback) {
    }

    public void revealAchievement(String id, WACallback<WAUpdateAchievementResult> callback) {
    }

    /**
     * forceReload is passed through untouched; the default ignores it and never replies.
     */
    public void loadAchievements(boolean forceReload,
                                 WACallback<WALoadAchievementResult> callback) {
    }

    /**
     * Takes an array of group ids, where the other group methods take a single id.
     */
    public void getGroupByGid(Activity activity, String[] gids, String extInfo, WACallback<WAGroupResult> callback){}

    public void getCurrentAppLinkedGroup(Activity activity, String extInfo, WACallback<WAGroupResult> callback){}

    public void getCurrentUserGroup(Activity activity, String extInfo, WACallback<WAGroupResult> callback){}

    /**
     * The callback here carries a plain Boolean rather than a result model.
     */
    public void isCurrentUserGroupMember(Activity activity, String groupId, String extInfo, WACallback<Boolean> callback){}

    public void joinGroup(Activity activity, String groupId, String extInfo, WACallback<WAResult> callback){}

    /**
     * Has no callback at all, so even an override gives the caller no completion signal.
     */
    public void openGroupPage(Activity activity, String groupUri, String extInfo) {}


    /**
     * Both query methods here deliver their result as a String through the callback.
     */
    public void queryInitInfoIntent(Activity activity, WACallback<String> callback) {}

    public void queryUserDetail(Activity activity, String platformId, WACallback<String> callback) {}

    public void inviteFriendUI(Activity activity, String message, WACallback<WARequestSendResult> callback) {}

    /**
     * The score travels as a String while the ranking id is an int.
     */
    public void uploadScore(Activity activity, int topnid, String score, WACallback<Integer> callback){}

    /**
     * orderby is a boolean flag passed through unchanged; the default ignores it.
     */
    public void queryRankFriend(Activity activity, int topnid, boolean orderby, WACallback<WARankResult> callback){}

    public void queryGlobalRankList(Activity activity, int topnid, boolean orderby, WACallback<WARankResult> callback){}

    /**
     * Unlike the list query above, this variant takes no orderby flag and reports an Integer.
     */
    public void queryGlobalRankListUI(Activity activity, int topnid, WACallback<Integer> callback){}


    /**
     * Empty hook with the same Activity-and-Intent shape as WAIPay.entryPayInit, for components
     * that need the launching intent.
     */
    public void entryShareInit(Activity activity, Intent intent) {}
}
