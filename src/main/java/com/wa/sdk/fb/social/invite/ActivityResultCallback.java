/*
 * Forwards activity results registered under the Facebook app-invite request code to the
 * AppInviteManager's callbackManager, passing that same request code so the invite dialog's
 * registered callback receives them.
 */
package com.wa.sdk.fb.social.invite;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class ActivityResultCallback implements WACallbackManagerImpl.Callback {
    final AppInviteManager owner;

    ActivityResultCallback(AppInviteManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return owner.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), resultCode, data);
    }
}
