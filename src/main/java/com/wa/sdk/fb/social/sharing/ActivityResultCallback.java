/*
 * Passes an activity result to the share flow's callbackManager under the FacebookShare request
 * code, so the Facebook share machinery receives it.
 */
package com.wa.sdk.fb.social.sharing;

import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

class ActivityResultCallback implements WACallbackManagerImpl.Callback {
    final ShareFlow flow;

    ActivityResultCallback(ShareFlow flow){
        this.flow = flow;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        flow.callbackManager.onActivityResult(WACallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode(), resultCode, data);
        // Always returns false, whatever the forwarded call did.
        return false;
    }
}
