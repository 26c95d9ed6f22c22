/*
 * Singleton that fetches a Facebook user's friends or invitable friends for a WACallback. A public
 * query stores the activity, callback and request state, then asks for the user_friends permission
 * through FriendsRetryCallback. On success, that callback starts a FriendsTask or an
 * InvitableFriendsTask. On session or permission errors, it logs in again with the permission JSON
 * built here. When that login succeeds, onLoginSuccess requests permissions again through
 * FriendsQueryCallback. Because callback and requestState are single shared fields, a new query
 * replaces the caller of any query still in flight.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.os.Bundle;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookFriendsManager extends FbSocialBase {
    private static FacebookFriendsManager instance = null;
    // Invite duration in milliseconds, 30 minutes by default
    private static long inviteDuration = 1800000;
    /**
     * Both helper callbacks report outcomes through this field instead of holding the caller
     * themselves.
     */
    WACallback callback;
    private FriendsTask friendsTask;
    private InvitableFriendsTask invitableFriendsTask;

    /**
     * The instance is created on the first call under the class lock, so concurrent first calls
     * get one object.
     */
    public static FacebookFriendsManager getInstance() {
        synchronized (FacebookFriendsManager.class) {
            if (instance == null) {
                instance = new FacebookFriendsManager();
            }
        }
        return instance;
    }

    private FacebookFriendsManager() {
    }

    @Override
    protected void onLoginSuccess(int code, String message, WALoginResult loginResult) {
        // This request passes no extra permissions and uses FriendsQueryCallback, which sends any
        // failure straight to onError, so a second failure does not loop into another login.
        requestPermissions(null, new FriendsQueryCallback(this, this.requestState));
    }

    @Override
    protected void cancelCallbacks() {
        // A friends or invitable friends query reports a cancel here; other states stay silent.
        switch (this.requestState) {
            case QUERY_FRIENDS:
            case QUERY_INVITABLE_FRIENDS:
                if (this.callback != null) {
                    this.callback.onCancel();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onLoginError(int code, String message, WALoginResult loginResult, Throwable throwable) {
        // Login errors reach the caller only while a friends query is pending, and the throwable
        // is kept.
        switch (this.requestState) {
            case QUERY_FRIENDS:
            case QUERY_INVITABLE_FRIENDS:
                if (this.callback != null) {
                    this.callback.onError(code, message, null, throwable);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void queryInvitableFriends(Activity activity, long duration, WACallback callback) {
        // The recent-invite preferences are opened once and then reused; queryFriends never
        // creates them.
        if (this.sharedPrefs == null) {
            this.sharedPrefs = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "fb_recent_invite_friends");
        }
        this.activity = activity;
        inviteDuration = duration;
        this.callback = callback;
        // The state must be set before requestUserFriendsPermission, because the retry callback
        // captures it there.
        this.requestState = RequestState.QUERY_INVITABLE_FRIENDS;
        requestUserFriendsPermission();
    }

    public void queryFriends(Activity activity, WACallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.requestState = RequestState.QUERY_FRIENDS;
        requestUserFriendsPermission();
    }

    private void requestUserFriendsPermission() {
        requestPermissions(Collections.singletonList("user_friends"), new FriendsRetryCallback(this, this.requestState));
    }

    /**
     * Produces {"permissionType":"read","permissions":["user_friends"]}, which
     * FriendsRetryCallback passes to FbLoginManager.login. On JSONException the trace is printed
     * and whatever was filled in is still returned.
     */
    final String buildReadPermissionsJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("permissionType", "read");
            JSONArray permissions = new JSONArray();
            permissions.put("user_friends");
            json.putOpt("permissions", permissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    final void startInvitableFriendsQuery() {
        this.invitableFriendsTask = new InvitableFriendsTask(this);
        Bundle bundle = new Bundle();
        // The duration reaches InvitableFriendsTask as its single Bundle parameter, under
        // fb_invite_duration.
        bundle.putLong("fb_invite_duration", inviteDuration);
        this.invitableFriendsTask.execute(new Bundle[]{bundle});
    }

    final void startFriendsQuery() {
        this.friendsTask = new FriendsTask(this);
        // The friends query needs no duration, so the task gets an empty parameter array.
        this.friendsTask.execute(new Bundle[0]);
    }

    /**
     * Turns a user array into Facebook WAUsers. Null or empty input gives an empty list, and
     * entries that are not objects are skipped. The picture URL is set only when picture.data
     * exists. Example: [{"id":"1","name":"A"}] gives one user with id 1, name A and no picture.
     */
    List parseUsers(JSONArray array) {
        ArrayList users = new ArrayList();
        if (array == null || array.length() < 1) {
            return users;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject userJson = array.optJSONObject(i);
            if (userJson != null) {
                WAUser user = new WAUser("FACEBOOK");
                user.setId(userJson.optString("id"));
                user.setName(userJson.optString("name"));
                JSONObject pictureJson = userJson.optJSONObject("picture");
                if (pictureJson != null) {
                    JSONObject pictureData = pictureJson.optJSONObject("data");
                    if (pictureData != null) {
                        user.setPicture(pictureData.optString("url"));
                    }
                }
                users.add(user);
            }
        }
        return users;
    }
}
