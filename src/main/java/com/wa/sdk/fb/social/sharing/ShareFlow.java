/*
 * Runs one link share: share records whether publish_actions is already granted, marks a pending
 * link post and starts the inherited execute with LoginRetryCallback; publish then posts through
 * the dialog or the share API, and ShareCallback reports the outcome. The constructor registers an
 * ActivityResultCallback under the FacebookShare request code.
 */
package com.wa.sdk.fb.social.sharing;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.social.model.WAShareContent;

/**
 * One link share: the session check, a login when needed (with publish_actions for a share
 * through the API), then the share dialog or the API. The dialog's result comes back under the
 * SDK's FacebookShare request code.
 */
public class ShareFlow extends FbSdkBase {
    WACallback callback;
    boolean publishGranted;
    /**
     * A share through the dialog needs no publish permission.
     */
    boolean readOnly;
    PendingAction pendingAction = PendingAction.NONE;
    Activity activity;
    WACallback loginCallback = new LoginCallback(this);
    private final WAShareContent content;

    public ShareFlow(Activity activity, WAShareContent content, boolean shareWithApi, WACallback callback) {
        this.activity = activity;
        this.content = content;
        this.readOnly = !shareWithApi;
        this.callback = callback;
        WACallbackManager.getInstance().registerCallbackImpl(WACallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode(),
                new ActivityResultCallback(this));
    }

    public void share() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Read once at share time; needsReauth reads the current token again instead.
        publishGranted = token != null && token.getPermissions().contains("publish_actions");
        pendingAction = PendingAction.POST_LINK;
        execute(null, new LoginRetryCallback(this));
    }

    void finish() {
        hideProgress();
    }

    void publish() {
        pendingAction = PendingAction.NONE;
        // Only the content URL of the share content is used.
        ShareLinkContent link = new ShareLinkContent.Builder().setContentUrl(Uri.parse(content.getContentUrl())).build();
        if (readOnly) {
            ShareDialog dialog = new ShareDialog(activity);
            // The dialog is registered with the FacebookShare request code, the same code the
            // constructor registered for, so the activity result can reach ShareCallback.
            dialog.registerCallback(callbackManager, new ShareCallback(this),
                    WACallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode());
            dialog.show(link);
        } else {
            // The API path posts without UI and needs a token holding publish_actions.
            ShareApi.share(link, new ShareCallback(this));
        }
    }

    boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    boolean needsReauth() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Example: an API share with a token granting only public_profile needs reauth; a dialog
        // share never does.
        return !readOnly && (token == null || !token.getPermissions().contains("publish_actions"));
    }

    String getScope() {
        // The login scope JSON read by FbLoginManager.login: read with public_profile for the
        // dialog, publish with publish_actions for the API.
        return readOnly ? "{\"permissionType\":\"read\",\"permissions\":[\"public_profile\"]}"
                : "{\"permissionType\":\"publish\",\"permissions\":[\"publish_actions\"]}";
    }
}
