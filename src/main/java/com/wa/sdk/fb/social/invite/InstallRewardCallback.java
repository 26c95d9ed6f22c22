/*
 * Handles the game-request query made by claimInstallReward and turns its result into an
 * install-reward claim. It collects the ids of requests whose data is JSON with actionType invite
 * and joins them with commas. It then sends them, with the user's Facebook id and token, to
 * inviteInstallReward on the WA common component, which reports to the caller's callback. When
 * there are no requests, it reports success and sets the preference flag so later claims skip the
 * query. Errors and cancel go straight to the caller's callback.
 */
package com.wa.sdk.fb.social.invite;

import android.util.Log;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class InstallRewardCallback implements WACallback {
    final FacebookInviteManager manager;

    final WACallback callback;

    final WASharedPrefHelper prefs;

    final String prefKey;

    final AccessToken accessToken;

    InstallRewardCallback(FacebookInviteManager manager, WACallback callback, WASharedPrefHelper prefs, String prefKey,
                          AccessToken accessToken) {
        this.manager = manager;
        this.callback = callback;
        this.prefs = prefs;
        this.prefKey = prefKey;
        this.accessToken = accessToken;
    }

    @Override
    public void onError(int code, String message, Object extraData, Throwable e) {
        onRequestsError(code, message, (WAFBGameRequestResult) extraData, e);
    }

    @Override
    public void onSuccess(int code, String message, Object extraData) {
        onRequestsSuccess(code, message, (WAFBGameRequestResult) extraData);
    }

    public void onRequestsSuccess(int code, String message, WAFBGameRequestResult extraData) {
        // Precondition: extraData is a non-null WAFBGameRequestResult, because onSuccess casts it
        // and this line reads its requests directly.
        List<WAFBGameRequestData> requests = extraData.getRequests();
        if (requests == null || requests.isEmpty()) {
            if (callback != null) {
                WAResult result = new WAResult(WACallback.CODE_SUCCESS, "Nobody invite you!");
                callback.onSuccess(WACallback.CODE_SUCCESS, "Nobody invite you!", result);
            }
            // This class sets the flag only in this branch; when requests exist the flag stays
            // unset, so the next claim queries again.
            prefs.saveBoolean(prefKey, true);
            return;
        } else {
            List<String> inviteIds = new ArrayList<>();
            for (WAFBGameRequestData requestData : requests) {
                // Example: data {"actionType":"invite"} keeps the request id, while another
                // actionType, empty data or data that is not valid JSON leaves it out.
                if (!StringUtil.isEmpty(requestData.getData())) {
                    try {
                        JSONObject json = new JSONObject(requestData.getData());
                        if ("invite".equals(json.optString("actionType"))) {
                            inviteIds.add(requestData.getId());
                        }
                    } catch (JSONException e) {
                        // Requests with malformed data are skipped
                    }
                }
            }
            // Even when no request was an invite, the claim is still sent, with the empty id
            // string that joinIdsOf returns.
            WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
            if (common == null) {
                Log.e("WA_INTERFACE_3.6.1", "WA common module not supported");
                if (callback != null) {
                    callback.onError(WACallback.CODE_ERROR,
                                     "Create invite reward error: WA common module not supported", null, null);
                }
            } else {
                common.inviteInstallReward("FACEBOOK", accessToken.getUserId(),
                                           accessToken.getToken(),
                                           FacebookInviteManager.joinIdsOf(manager, inviteIds), callback);
            }
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onRequestsError(int code, String message, WAFBGameRequestResult extraData, Throwable e) {
        if (callback != null) {
            // The incoming extraData is dropped, and only the code, message and throwable reach
            // the caller.
            callback.onError(code, message, null, e);
        }
    }
}
