/*
 * Takes the result of a Facebook deferred app link fetch and passes it to an optional callback: an
 * error when no link data arrived, otherwise a success that carries the target URI as a string.
 */
package com.wa.sdk.fb.core;

import com.facebook.applinks.AppLinkData;
import com.wa.sdk.common.model.WACallback;

class DeferredLinkHandler implements AppLinkData.CompletionHandler {
    final WAFBCore core;
    final WACallback callback;

    DeferredLinkHandler(WAFBCore core, WACallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData == null) {
            // With no callback, both outcomes are dropped silently.
            if (this.callback != null) {
                this.callback.onError(WACallback.CODE_ERROR, "No app link data", null, null);
            }
            return;
        }
        String uri = appLinkData.getTargetUri().toString();
        if (this.callback != null) {
            this.callback.onSuccess(WACallback.CODE_SUCCESS, "", uri);
        }
    }
}
