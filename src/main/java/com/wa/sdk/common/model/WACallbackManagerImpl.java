/*
 * Routes Activity results to callbacks keyed by request code. Each manager instance keeps its own
 * map, which is checked first; on a miss, lookup falls back to a static map shared by all
 * instances. Request codes come from RequestCodeOffset: a fixed base plus a per-feature offset, so
 * each feature gets a distinct code.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import com.wa.sdk.common.utils.Validate;

import java.util.HashMap;
import java.util.Map;

public final class WACallbackManagerImpl implements WAICallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
    /**
     * Base added to every RequestCodeOffset offset to form the request code.
     */
    private static int mCallbackRequestCodeOffset = 0xfb32;
    private Map<Integer, Callback> callbacks = new HashMap<>();
    private static Map<Integer, Callback> mStaticCallbacks = new HashMap<>();

    public enum RequestCodeOffset {
        FacebookLogin(0),
        FacebookShare(1),
        PickImage(2),
        PickVideo(3),
        GoogleLogin(4),
        GoogleLoginPickAccount(5),
        GoogleLoginError(6),
        GoogleIabBilling(7),
        AccountManager(8),
        SwitchAccount(9),
        WebPay(10),
        ApplicationSettings(11),
        DisplayAchievement(12),
        SignInGameServicePickAccount(13),
        SignInGameServiceError(14);

        private final int offset;

        private RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * For example, GoogleLogin yields the base plus 4.
         */
        public int toRequestCode() {
            return mCallbackRequestCodeOffset + this.offset;
        }
    }

    /**
     * This and getStaticCallback synchronize on the class, so the shared HashMap is never read or
     * written by two threads at once.
     */
    public static synchronized void registerStaticCallback(int requestCode, Callback callback) {
        Validate.notNull(callback, "callback");

        // the first registration for a request code wins
        if (!mStaticCallbacks.containsKey(requestCode)) {
            mStaticCallbacks.put(requestCode, callback);
        }
    }

    private static synchronized Callback getStaticCallback(Integer requestCode) {
        return mStaticCallbacks.get(requestCode);
    }

    private static boolean runStaticCallback(int requestCode, int resultCode, Intent data) {
        Callback callback = getStaticCallback(requestCode);
        return callback != null ? callback.onActivityResult(resultCode, data) : false;
    }

    /**
     * An instance registration replaces any earlier callback for the same code, unlike the static
     * one, and is not synchronized.
     */
    public void registerCallback(int requestCode, Callback callback) {
        Validate.notNull(callback, "callback");

        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // Returns false when neither map holds the code, meaning the result was not handled here.
        return callback != null ? callback.onActivityResult(resultCode, data) : runStaticCallback(requestCode, resultCode, data);
    }
}
