/*
 * Forwards Android activity results for the game-request request code into the owner's Facebook
 * callback manager; the FbSocialBase constructor registers it.
 */
package com.wa.sdk.fb.social;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class GameRequestCallbackImpl implements WACallbackManagerImpl.Callback {
    final FbSocialBase owner;

    GameRequestCallbackImpl(FbSocialBase owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        owner.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), resultCode, data);
        // Returns false whatever the forwarded call did.
        return false;
    }
}
