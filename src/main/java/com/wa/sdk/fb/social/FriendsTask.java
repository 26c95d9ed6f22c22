package com.wa.sdk.fb.social;

import android.os.AsyncTask;
import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.fb.social.friends.FriendsResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONObject;

/**
 * Queries the user's friends, every page, for the manager's callback.
 */
class FriendsTask extends AsyncTask<Bundle, Void, FriendsResult> {
    final FacebookFriendsManager manager;

    FriendsTask(FacebookFriendsManager manager) {
        this.manager = manager;
    }

    @Override
    protected FriendsResult doInBackground(Bundle... args) {
        return query(manager, "/me/friends", -1);
    }

    @Override
    protected void onPostExecute(FriendsResult result) {
        FbSdkBase.deliver(manager.callback, result);
    }

    /**
     * The users of a Graph list; those invited less than duration ms ago are left out (none when
     * duration is negative). The paging is the last page's.
     */
    static FriendsResult query(FacebookFriendsManager manager, String path, long duration) {
        FriendsResult result = new FriendsResult();
        try {
            JSONObject json = FbSdkBase.graphList(path, "id,name,picture{url}");
            for (Object user : manager.parseUsers(json.optJSONArray("data"))) {
                long invited = duration < 0 ? 0 : FbSocialBase.sharedPrefs.getLong(((WAUser) user).getId(), 0);
                if (System.currentTimeMillis() - invited > duration) {
                    result.getFriends().add(user);
                }
            }
            result.setPaging(manager.parseCursors(json.optJSONObject("paging")));
            result.setCode(WACallback.CODE_SUCCESS);
            result.setMessage("Query friends success");
        } catch (Exception e) {
            result.setCode(WACallback.CODE_ERROR);
            result.setMessage("Query friends failed: " + e.getMessage());
        }
        return result;
    }
}
