/*
 * Runs the Facebook app-invite flow from one shared instance. startInvite stores the activity,
 * link, preview image and caller callback, shows progress and calls execute with a
 * TokenRefreshCallback, whose success opens the dialog through showInviteDialog. On token-related
 * errors a Facebook login runs with loginCallback, and its success calls execute again before the
 * dialog is opened. The stored fields are mutable state that those callbacks read, so a second
 * startInvite before the first finishes replaces them.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.fb.FbSdkBase;

public class AppInviteManager extends FbSdkBase {

    private static AppInviteManager instance = null;

    private String appLinkUrl;

    private String previewImageUrl;

    WACallback callback;

    Activity activity;

    WACallback loginCallback = new LoginCallback(this);


    private AppInviteManager() {
        // This runs only once, from getInstance, and registers the link that lets
        // ActivityResultCallback pass app-invite activity results to callbackManager.
        WACallbackManager.getInstance().registerCallbackImpl(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(),
                                                             new ActivityResultCallback(this));
    }

    public static AppInviteManager getInstance() {
        synchronized (AppInviteManager.class) {
            if (instance == null) {
                instance = new AppInviteManager();
            }
            return instance;
        }
    }

    public void startInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback callback) {
        this.activity = activity;
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
        this.callback = callback;
        showProgress(activity, null, null);
        execute(null, new TokenRefreshCallback(this));
    }

    final void showInviteDialog() {
        final AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, new AppInviteDialogCallback(this));
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPreviewImageUrl(previewImageUrl)
                    .build();
            appInviteDialog.show(content);
        } else if (callback != null) {
            callback.onError(WACallback.CODE_ERROR, "App invite unusable!", null, null);
        }
    }
}
