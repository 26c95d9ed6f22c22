package com.wa.sdk.fb.core;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.fb.SdkVersion;
import com.wa.sdk.fb.user.FbLoginManager;

/**
 * FACEBOOK/CORE: starts the Facebook SDK and the login manager, and fetches the deferred app link.
 */
public class WAFBCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        SdkVersion.version = "3.6.1_FB3.6.1";
        // SdkTag was built from the old version when it loaded, so it is rebuilt here.
        SdkTag.tag = "WA_SDK_" + SdkVersion.version;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        FbLoginManager.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public void fetchDeferredAppLinkData(Context context, WACallback<String> callback) {
        AppLinkData.fetchDeferredAppLinkData(context, new DeferredLinkHandler(this, callback));
    }
}
