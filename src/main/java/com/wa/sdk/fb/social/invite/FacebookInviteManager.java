/*
 * Shared entry point for Facebook invite bookkeeping, handing work to the WA common component
 * built by WAComponentFactory. sendInvites and checkInstallReward pass InviteRecordCallback or
 * CheckInstallRewardCallback to execute, and sendInviteEventReward calls the common component
 * directly. claimInstallReward reports success at once when a flag in the wa_sdk_config
 * preferences is already true. Otherwise it queries game requests, and InstallRewardCallback
 * claims the reward from them. joinIds turns id collections into the comma-separated string these
 * calls take.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.fb.social.GameRequestManager;

import java.util.Collection;

public class FacebookInviteManager extends FbSdkBase {

    private static FacebookInviteManager instance = null;

    // Lets the callback classes of this package use the private joinIds
    static String joinIdsOf(FacebookInviteManager manager, Collection collection) {
        return manager.joinIds(collection);
    }

    private FacebookInviteManager() {
    }

    public static FacebookInviteManager getInstance() {
        synchronized (FacebookInviteManager.class) {
            if (instance == null) {
                instance = new FacebookInviteManager();
            }
            return instance;
        }
    }

    public void sendInvites(String context, Collection invites, WACallback callback) {
        // The context string becomes InviteRecordCallback's inviteId, which is sent as the invite
        // id with createInviteRecord.
        execute(null, new InviteRecordCallback(this, callback, context, invites));
    }

    public void checkInstallReward(Activity activity, WACallback callback) {
        execute(null, new CheckInstallRewardCallback(this, activity, callback));
    }

    public void sendInviteEventReward(String eventContext, WACallback callback) {
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common == null) {
            Log.e("WA_INTERFACE_3.6.1", "WA common module not supported");
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR,
                                 "Create invite reward error: WA common module not supported", null, null);
            }
        } else {
            common.inviteEventReward("FACEBOOK", eventContext, callback);
        }
    }

    private String getInviteRewardStatusKey(String userId) {
        // When the common component cannot be created, the error is only logged, no callback is
        // told, and the empty string is returned.
        String key = "";
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common == null) {
            Log.e("WA_INTERFACE_3.6.1", "WA common module not supported");
        } else {
            key = common.getInviteRewardStatusSPKey("FACEBOOK", userId);
        }
        return key;
    }

    /**
     * Joins ids with commas and no trailing comma, and gives an empty string for null or empty
     * input. Example: [a, b] builds a,b, and deleting the last comma gives a,b. Elements must be
     * Strings, because the loop reads each one as String.
     */
    private String joinIds(Collection<String> ids) {
        String idStr = "";
        if (ids != null && !ids.isEmpty()) {
            StringBuilder sBuilder = new StringBuilder();
            for (String id : ids) {
                sBuilder.append(id).append(",");
            }
            if (sBuilder.length() > 0) {
                sBuilder.deleteCharAt(sBuilder.lastIndexOf(","));
            }
            idStr = sBuilder.toString();
        }
        return idStr;
    }

    final void claimInstallReward(Activity activity, WACallback callback) {
        // The flag is read from the wa_sdk_config preferences under a key that the common
        // component derives from the current Facebook user id.
        final WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A current Facebook access token is required: its user id selects the flag, and
        // InstallRewardCallback later sends the same token.
        String spKey = getInviteRewardStatusKey(accessToken.getUserId());
        // A true flag means the reward was already handled, so success is reported and no requests
        // are queried.
        if (prefHelper.getBoolean(spKey, false)) {
            LogUtil.i(SdkTag.tag,
                      "WAFBInviteReward-- Facebook invite install reward has been sent to server.");
            if (callback != null) {
                callback.onSuccess(WACallback.CODE_SUCCESS,
                                   "Facebook invite install reward has been sent to server.", null);
            }
        } else {
            // When the flag is unset, game requests are queried and InstallRewardCallback decides
            // what to claim.
            GameRequestManager.getInstance().queryRequests(activity, "",
                                                           new InstallRewardCallback(this, callback, prefHelper, spKey,
                                                                                     accessToken));
        }
    }
}
