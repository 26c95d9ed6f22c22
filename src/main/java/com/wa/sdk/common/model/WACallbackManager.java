/*
 * A process-wide singleton that passes registration and activity results on to one
 * WACallbackManagerImpl. Both methods are synchronized, so a registration cannot interleave with a
 * result being dispatched.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * The process-wide table of activity-result handlers, keyed by request code.
 */
public class WACallbackManager implements WAICallbackManager {

    private static WACallbackManager sInstance;

    private final WACallbackManagerImpl mImpl = new WACallbackManagerImpl();

    public static synchronized WACallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new WACallbackManager();
        }
        return sInstance;
    }

    public synchronized void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        mImpl.registerCallback(requestCode, callback);
    }

    @Override
    public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whatever the delegate reports for this request code.
        return mImpl.onActivityResult(requestCode, resultCode, data);
    }
}
