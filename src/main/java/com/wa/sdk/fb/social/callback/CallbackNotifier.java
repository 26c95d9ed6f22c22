/*
 * Forwards an error code and message to a WACallback's onError, passing null for the result and
 * throwable and doing nothing when the callback is null.
 */
package com.wa.sdk.fb.social.callback;

import com.wa.sdk.common.model.WACallback;

public class CallbackNotifier {
    public static void notifyError(WACallback callback, int errorCode, String errorMessage) {
        dispatchError(callback, errorCode, errorMessage);
    }

    static void dispatchError(WACallback callback, int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage, null, null);
        }
    }
}
