/*
 * Implements the WAIUser interface for Facebook by forwarding initialize, login, logout and
 * getAccountInfo to the FbLoginManager singleton. onActivityResult returns false for every request
 * and does not pass the data on, so activity results are not handled through this class.
 */
package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;

public class WAFBUser extends WAIUser {

    public WAFBUser() {

    }

    @Override
    public void initialize(Context context) {
        FbLoginManager manager = FbLoginManager.getInstance();
        manager.initialize(context);
    }

    @Override
    public void login(Activity activity, boolean silently, WACallback callback, String options) {
        FbLoginManager.getInstance().login(activity, silently, callback, options);
    }

    @Override
    public void logout() {
        FbLoginManager.getInstance().logout();
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback callback) {
        FbLoginManager.getInstance().getAccountInfo(activity, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
