package com.wa.sdk.fb.user;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.wa.sdk.common.model.WACallbackManagerImpl;

/*package*/ class ActivityResultAdapter implements WACallbackManagerImpl.Callback {

    /*package*/ ActivityResultAdapter(FbLoginManager manager) {
        this.owner = manager;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        // Only a result code arrives here, so the Facebook login request code is supplied before
        // passing it to the owner's callback manager.
        return this.owner.callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.
                toRequestCode(), resultCode, data);
    }

    final FbLoginManager owner;
}
