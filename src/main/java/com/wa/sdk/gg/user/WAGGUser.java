/*
 * Gives the SDK's user interface a Google login. initialize, login, logout and getAccountInfo are
 * each forwarded to the shared WAGGLogin instance, so all state lives there.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public final class WAGGUser extends  WAIUser{
    @Override
    public void initialize(Context context) {
        WAGGLogin.getInstance().initialize(context);
    }



    @Override
    public void login(Activity activity, boolean isOnlySdkPlatform, WACallback<WALoginResult> callback, String json) {
        WAGGLogin.getInstance().login(activity, isOnlySdkPlatform, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void logout() {
        WAGGLogin.getInstance().logout();
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        WAGGLogin.getInstance().getAccountInfo(callback);
    }
}
