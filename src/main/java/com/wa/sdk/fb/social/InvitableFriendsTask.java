/*
 * Runs the shared friends query on the invitable-friends list in the background and delivers the
 * result to the manager's callback.
 */
package com.wa.sdk.fb.social;

import android.os.AsyncTask;
import android.os.Bundle;

import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.fb.social.friends.FriendsResult;

/**
 * Queries the friends who can be invited, leaving out those invited within "fb_invite_duration" ms.
 */
class InvitableFriendsTask extends AsyncTask<Bundle, Void, FriendsResult> {
    final FacebookFriendsManager manager;

    InvitableFriendsTask(FacebookFriendsManager manager) {
        this.manager = manager;
    }

    @Override
    protected FriendsResult doInBackground(Bundle... args) {
        // Example: a window of 86400000 ms and an invite stored one hour ago gives 3600000 >
        // 86400000, false, so that friend is dropped; a missing key reads as 0.
        return FriendsTask.query(manager, "/me/invitable_friends", args[0].getLong("fb_invite_duration"));
    }

    @Override
    protected void onPostExecute(FriendsResult result) {
        FbSdkBase.deliver(manager.callback, result);
    }
}
