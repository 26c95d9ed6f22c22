package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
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
import java.util.Map;

/**
 * Static facade over the social components. Every call looks up the component for the given
 * platform under module "SOC" and forwards to it, and nothing is kept here between calls. When no
 * component is found, the reporting differs per method: some pass code 400 to the callback if one
 * was given, some also log, and some only log. The comments below note which.
 */
public class WASocialProxy {

    /**
     * Checks whether a social module is available for specified platform.
     *
     * @param plaf     The platform.
     * @return true for available, false for not available
     */
    public static boolean isAvailable(String plaf) {
        // The platform's component is built only to test whether it exists. The cast assumes
        // whatever the factory returns for module "SOC" implements WAISocial; any other type
        // throws ClassCastException here instead of yielding false. A null result passes the cast
        // and gives false.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        return waSocial != null;
    }

    /**
     * Gets current channel: the first social platform other than WINGA, or the last one checked.
     * @return current channel
     */
    public static String getCurrChannel() {
        // Starts empty so that an empty "SOC" component map yields "". For example, components
        // WINGA then FACEBOOK give FACEBOOK, only WINGA gives WINGA, and none gives "". When there
        // are several platforms other than WINGA, the one returned follows the map's iteration
        // order.
        String plaf = "";
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("SOC");
        for (WAComponent com : componentMap.values()) {
            plaf = com.getPlaf();
            // getPlaf() must not return null here, because equals is called on its result.
            if (!plaf.equals("WINGA")) {
                return plaf;
            }
        }
        // Reached only when the map is empty or every component is WINGA. In the latter case this
        // is the last platform seen.
        return plaf;
    }

    /**
     * Shares content.
     * @param activity     Current activity.
     * @param plaf         The platform.
     * @param content      Share content.
     * @param shareWithApi Whether to share with API.
     * @param extInfo      Extra info.
     * @param callback     Share results callback.
     */
    public static void share(final Activity activity, final String plaf, final WAShareContent content, final boolean shareWithApi, final String extInfo, final WACallback<WAShareResult> callback) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (callback != null) {
                // Without a callback, a missing platform fails silently here because this method
                // does not log. The last two onError arguments are always null on this path. The
                // same holds for the invite, request and friend methods up to queryFriends.
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
			waSocial.share(activity, content, shareWithApi, extInfo, callback);
        }
    }

    /**
     * App invite.
     */
    public static void appInvite(Activity activity, String plaf, String appLinkUrl, String previewImageUrl, WACallback<WAResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.appInvite(activity, appLinkUrl, previewImageUrl, cb);
        }
    }

    /**
     * Queries invitable friends.
     * @param offset    Offset.
     * @param cb        Invitable friends result callback.
     */
    public static void queryInvitableFriends(Activity activity, String plaf, long offset, WACallback<WAFriendsResult> cb) {
        // The offset is forwarded unchanged. Any range or paging rules belong to the component.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.queryInvitableFriends(activity, offset, cb);
        }
    }


    /**
     * Send request to friends.
     */
    public static void sendRequest(Activity activity, String plaf, String requestType, String title, String message, String objectId,List<String> receiptIds,
                                   WACallback<WARequestSendResult> cb, String extInfo){
    	// Note the parameter order: cb comes before extInfo, and they are forwarded to the
    	// component in that same order. The receipt ids list is passed on as given.
    	WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
    	if (waSocial == null){
    		if(cb != null){
    			cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
    		}
    	}else{
    		waSocial.sendRequest(activity, requestType, title, message, objectId, receiptIds, cb, extInfo);
    	}
    }

    /**
     * Game invitation.
     * @param title     Title.
     * @param message   Message.
     * @param to        Invite who.
     * @param cb        Invite result callback.
     */
    public static void gameInvite(Activity activity, String plaf, String title, String message, List<String> to, WACallback<WAInviteResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.gameInvite(activity, title, message, to, cb);
        }
    }

    /**
     * Creates the invitation records.
     *
     * @param plaf      The platform.
     * @param requestId Request id.
     * @param cb        Invite result callback.
     */
    public static void createInviteRecord(Context context, String plaf, String requestId, Collection<String> friendids, WACallback<WAResult> cb) {
        // The context argument is not passed on, so this overload forwards exactly like the one
        // without it.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.createInviteRecord(requestId, friendids, cb);
        }
    }

    /**
     * Creates the invitation records.
     *
     * @param plaf      The platform.
     * @param requestId Request id.
     * @param cb        Invite result callback.
     */
    public static void createInviteRecord(String plaf, String requestId, Collection<String> friendids, WACallback<WAResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.createInviteRecord(requestId, friendids, cb);
        }
    }


    /**
     * Invite install reward.
     *
     * @param plaf     The platform.
     * @param cd       Call back to indicate whether reward successful.
     */
    public static void inviteInstallReward(Activity activity, String plaf, WACallback<WAResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.inviteInstallReward(activity, cd);
        }
    }


    /**
     * Invite event reward.
     *
     * @param plaf     The platform.
     * @param event    Event name.
     * @param cb       Reward result callback.
     */
    public static void inviteEventReward(Activity activity, String plaf, String event, WACallback<WAResult> cb) {
        // The activity argument is not passed on, so this overload forwards exactly like the one
        // without it.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.inviteEventReward(event, cb);
        }
    }

    /**
     * Invite event reward.
     *
     * @param plaf  The platform.
     * @param event Event name.
     * @param cb    Reward result callback.
     */
    public static void inviteEventReward(String plaf, String event, WACallback<WAResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.inviteEventReward(event, cb);
        }
    }

    /**
     * Queries friends.
     *
     * @param activity Current activity.
     * @param plaf     Platform.
     * @param cb       Friends result callback.
     */
    public static void queryFriends(Activity activity, String plaf, WACallback<WAFriendsResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.queryFriends(activity, cb);
        }
    }

    /**
     * FB only. Query custom objects from FB also called Graph objects.
     *
     * @param activity   Current activity.
     * @param objectType Graph object type.
     * @param cb         Callback to retrieve FB objects.
     */
    public static void queryFBGraphObjects(Activity activity, String objectType, WACallback<WAFBGraphObjectResult> cb) {
        // Takes no platform: the FACEBOOK component is always used, and the error text names it
        // directly. The fb* methods below follow the same pattern and only report through the
        // callback, without logging.
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.queryFBGraphObjects(activity, objectType, cb);
        }
    }

    /**
     * FB only. Sends a gift.
     *
     * @param activity  Current activity.
     * @param title     Title.
     * @param message   Message.
     * @param objectId  Gift object id.
     * @param to        Who receives the gift.
     * @param cb        Send gift result callback.
     */
    public static void fbSendGift(Activity activity, String title, String message, String objectId, List<String> to, WACallback<WAGiftingResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.fbSendGift(activity, title, message, objectId, to, cb);
        }
    }

    /**
     * FB only. Asks users for a gift.
     *
     * @param activity Current activity.
     * @param title    Title.
     * @param message  Message.
     * @param to       Who is asked for a gift.
     * @param cb       Ask for gifts result callback.
     */
    public static void fbAskForGift(Activity activity, String title, String message, String content, List<String> to, WACallback<WAGiftingResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.fbAskForGift(activity, title, message, content, to, cb);
        }
    }

    /**
     * FB only. Queries the received gift records.
     */
    public static void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.fbQueryReceivedGifts(activity, cb);
        }
    }

    /**
     * FB only. Ask for gift requests from friends.
     */
    public static void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.fbQueryAskForGiftRequests(activity, cb);
        }
    }

    /**
     * FB only. Deletes a request.
     *
     * @param recordId The request record id.
     * @param cb       Delete request results call back.
     */
    public static void fbDeleteRequest(Activity activity, String recordId, WACallback<WAResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        } else {
            waSocial.fbDeleteRequest(activity, recordId, cb);
        }
    }

    /**
     * Sign in game service.
     *
     * @param activity Current activity.
     * @param cb       Sign in callback.
     */
    public static void signInGame(Activity activity, String plaf, WACallback<WAPlayer> cb) {
        // The player arrives only through cb. When the platform is missing, cb receives 400 and a
        // log line is written as well.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            // From here on, failure is reported to the callback (when one is given) and is also
            // logged. Share and the invite and friend methods above only use the callback.
            LogUtil.e("WA_INTERFACE_3.6.1", "Sign in game service failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.signInGame(activity, cb);
        }
    }

    /**
     * Sign out game service.
     */
    public static void signOutGame(String plaf) {
        // There is no callback, so a missing platform shows up only in the log.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Sign out game service failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.signOutGame();
        }
    }

    /**
     * Unlocks an achievement.
     *
     * @param plaf           The platform.
     * @param achievementId  Id of the achievement to unlock.
     * @param cb             Achievement update callback.
     */
    public static void unlockAchievement(String plaf, String achievementId, WACallback<WAUpdateAchievementResult> cb) {
        // The achievement methods report 400 through the callback and also log a message that
        // names the operation that failed.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Unlock achievement failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.unlockAchievement(achievementId, cb);
        }
    }

    /**
     * Increments the progress of an achievement.
     *
     * @param plaf           The platform.
     * @param achievementId  Id of the achievement to increase.
     * @param numSteps       Number of steps to increase.
     * @param cb             Achievement update callback.
     */
    public static void increaseAchievement(String plaf, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> cb) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cb != null) {
                cb.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Increase achievement failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.increaseAchievement(achievementId, numSteps, cb);
        }
    }

    /**
     * Displays the user's achievement screen.
     *
     * @param activity Current activity.
     * @param plaf     The platform.
     * @return result of the component, or 400 if the platform is not found
     */
    public static int displayAchievement(Activity activity, String plaf) {
        // This overload has no callback, so the 400 return value and the log line are the only
        // signs of a missing platform.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            // 400 is the same code that the callback-based methods pass to onError when the
            // platform is missing.
            return WACallback.CODE_ERROR;
        } else {
            return waSocial.displayAchievement(activity);
        }
    }

    /**
     * Displays the user's achievement screen.
     *
     * @param activity Current activity.
     * @param plaf     The platform.
     * @param cd       Callback.
     * @return result of the component, or 400 if the platform is not found
     */
    public static int displayAchievement(Activity activity, String plaf, WACallback<WAResult> cd) {
        // On a missing platform cd is never called. The 400 return value and the log line are the
        // only signals.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return WACallback.CODE_ERROR;
        } else {
            return waSocial.displayAchievement(activity, cd);
        }
    }

    /**
     * Checks whether the current user is signed in game.
     *
     * @param plaf The platform.
     * @return false if the platform is not found
     */
    public static boolean isGameSignedIn(String plaf) {
        // A missing platform returns false, the same value as a component that reports not signed
        // in, so the result alone cannot tell the two apart. The failure is also logged.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if(waSocial==null){
            LogUtil.e("WA_INTERFACE_3.6.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return false;
        }else {
            return waSocial.isGameSignedIn();
        }
    }

    /**
     * Sets the steps of an achievement.
     *
     * @param plaf           The platform.
     * @param achievementId  The achievement ID.
     * @param numSteps       Steps to set.
     * @param cd             Achievement update callback.
     */
    public static void setStepsAchievement(String plaf, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Set achievement steps failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.setStepsAchievement(achievementId, numSteps, cd);
        }
    }

    /**
     * Reveals an achievement.
     *
     * @param plaf          The platform.
     * @param achievementId The achievement ID.
     * @param cd            Achievement update callback.
     */
    public static void revealAchievement(String plaf, String achievementId, WACallback<WAUpdateAchievementResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Reveal achievement failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.revealAchievement(achievementId, cd);
        }
    }

    /**
     * Loads the achievements of the current user.
     *
     * @param plaf        The platform.
     * @param forceReload Whether to force reloading.
     * @param cd          Load achievements callback.
     */
    public static void loadAchievements(String plaf, boolean forceReload, WACallback<WALoadAchievementResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        // forceReload is forwarded as is. Whether cached achievements are used is decided by the
        // component, not here.
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Load achievements failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.loadAchievements(forceReload, cd);
        }
    }

    /**
     * Get group information by group ID
     * @param plaf     Platform
     * @param gid      An array of group IDs
     * @param extInfo  Extra info
     * @param cd       Callback
     */
    public static void getGroupByGid(Activity activity, String plaf, String[] gid, String extInfo, WACallback<WAGroupResult> cd) {
        // The gid array and extInfo reach the component exactly as given. An empty or null array
        // is not checked here.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Get group by id failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.getGroupByGid(activity, gid, extInfo, cd);
        }
    }

    /**
     * Get the group linked to this app
     * @param plaf     Platform
     * @param extInfo  Extra info
     * @param cd       Callback
     */
    public static void getCurrentAppLinkedGroup(Activity activity, String plaf, String extInfo, WACallback<WAGroupResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Get Current app linked group failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.getCurrentAppLinkedGroup(activity, extInfo, cd);
        }
    }

    /**
     * Get all group information of current user
     * @param plaf     Platform
     * @param extInfo  Extra info
     * @param cd       Callback
     */
    public static void getCurrentUserGroup(Activity activity, String plaf, String extInfo, WACallback<WAGroupResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Get current user group failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.getCurrentUserGroup(activity, extInfo, cd);
        }
    }

    /**
     * Check if the current user is member of this group
     * @param plaf     Platform
     * @param gid      Group id
     * @param extInfo  Extra info
     * @param cd       Callback
     */
    public static void isCurrentUserGroupMember(Activity activity, String plaf, String gid, String extInfo, WACallback<Boolean> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Get current user if member of group failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.isCurrentUserGroupMember(activity, gid, extInfo, cd);
        }
    }

    /**
     * Join a group
     * @param plaf    Platform
     * @param groupId Group ID
     * @param extInfo Extra info
     * @param cd      Callback
     */
    public static void joinGroup(Activity activity, String plaf, String groupId, String extInfo, WACallback<WAResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            if (cd != null) {
                cd.onError(WACallback.CODE_ERROR, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Join group failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.joinGroup(activity, groupId, extInfo, cd);
        }
    }

    /**
     * Go to the group's page
     * @param plaf     Platform
     * @param gid      Group uri
     * @param extInfo  Extra info
     */
    public static void openGroupPage(Activity activity, String plaf, String gid, String extInfo) {
        // There is no callback parameter, so a missing platform shows up only in the log.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Open group page failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.openGroupPage(activity, gid, extInfo);
        }
    }

    /**
     * Query init info intent
     * @param plaf     Platform
     * @param cd       Callback
     */
    public static void queryInitInfoIntent(Activity activity, String plaf, WACallback<String> cd) {
        // A missing platform is only logged and cd is never called, so a caller waiting on it gets
        // no result at all. The same holds for queryUserDetail, inviteFriendUI, uploadScore and
        // the three rank queries below.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Query Init Info Intent failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.queryInitInfoIntent(activity, cd);
        }
    }

    /**
     * Get Other User Detail
     * @param plaf      Platform
     * @param socialID  Platform user ID
     * @param cd        Callback
     */
    public static void queryUserDetail(Activity activity, String plaf, String socialID, WACallback<String> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Query User Detail failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.queryUserDetail(activity, socialID, cd);
        }
    }

    /**
     * Send invite through the platform's UI
     * @param plaf      Platform
     * @param msg       Message
     * @param cd        Callback
     */
    public static void inviteFriendUI(Activity activity, String plaf, String msg, WACallback<WARequestSendResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Invite Friend UI failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.inviteFriendUI(activity, msg, cd);
        }
    }

    /**
     * Upload your new score to a leaderboard.
     * @param plaf     Platform
     * @param type     Leaderboard id.
     * @param value    Score value to upload.
     * @param cd       Callback.
     */
    public static void uploadScore(Activity activity, String plaf, int type, String value, WACallback<Integer> cd) {
        // The leaderboard id is an int, while the score is passed through unchanged as a String.
        // As with the other methods in this group, cd is not called when the platform is missing.
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Upload Score failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.uploadScore(activity, type, value, cd);
        }
    }

    /**
     * Get the leaderboard of friends.
     * @param plaf     Platform
     * @param type     Leaderboard id.
     * @param orderby  Order by.
     * @param cd       Callback.
     */
    public static void queryRankFriend(Activity activity, String plaf, int type, boolean orderby, WACallback<WARankResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Query Rank Friend failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.queryRankFriend(activity, type, orderby, cd);
        }
    }

    /**
     * Get the global leaderboard.
     * @param plaf     Platform
     * @param type     Leaderboard id.
     * @param orderby  Order by.
     * @param cd       Callback.
     */
    public static void queryGlobalRankList(Activity activity, String plaf, int type, boolean orderby, WACallback<WARankResult> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Query Global Rank List failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.queryGlobalRankList(activity, type, orderby, cd);
        }
    }

    /**
     * Show global leaderboard on the platform's UI.
     * @param plaf     Platform
     * @param type     Leaderboard id.
     * @param cd       Callback.
     */
    public static void queryGlobalRankListUI(Activity activity, String plaf, int type, WACallback<Integer> cd) {
        WAISocial waSocial = WAComponentFactory.createComponent(plaf, "SOC");
        if (waSocial == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Query Global Rank List UI failed: Platform \"" + plaf + "\" not found");
        } else {
            waSocial.queryGlobalRankListUI(activity, type, cd);
        }
    }

    /**
     * Passes the share entry intent to every available social component.
     *
     * @param intent The intent for this activity.
     */
    public static void entryShareInit(Activity activity, Intent intent) {
        // Unlike the other methods this one takes no platform. The same activity and intent go to
        // every registered "SOC" component in turn. Entries the factory cannot build are skipped
        // with no error and no log.
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("SOC");
        for (WAComponent com : componentMap.values()) {
            // Each component is built from the platform and module stored with it in the map, not
            // from the "SOC" literal used elsewhere in this class.
            WAISocial waSocial = WAComponentFactory.createComponent(com.getPlaf(), com.getModule());
            if (waSocial != null) {
                waSocial.entryShareInit(activity, intent);
            }
        }
    }

}
