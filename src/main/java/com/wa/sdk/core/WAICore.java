/*
 * Base class for CORE components. Subclasses must implement initialize and setDebugMode. Every
 * other method has a fallback: empty strings, false, no-ops, or an error callback with
 * CODE_API_NOT_SUPPORTED. A null callback is skipped, so the fallbacks never throw on a missing
 * callback.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base of the CORE components.
 */
public abstract class WAICore {

    public abstract void initialize(Activity activity);

    public abstract void setDebugMode(boolean debugMode);

    public String getClientId(Context context) {
        return "";
    }

    /**
     * Returns false unless a component overrides it.
     */
    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    public void reportInstallCampaign(Context context) {
    }

    public void destroy(Context context) {
    }

    public void exitGame(Activity activity, WACallback<WAResult> callback) {
        if (callback != null) {
            // The unsupported call is reported through onError rather than being silently ignored,
            // so a caller waiting on the callback still gets an answer.
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "exitGame not supported", null, null);
        }
    }

    public void fetchDeferredAppLinkData(Context context, WACallback<String> callback) {
        if (callback != null) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Deferred app link not supported", null, null);
        }
    }

    public String getGGAdvertisingId(Context context) {
        return "";
    }
}
