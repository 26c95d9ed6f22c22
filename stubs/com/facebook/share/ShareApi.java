// Stand-in for the Facebook SDK's direct share (com.facebook.share.ShareApi): posts the link to the
// user's feed (FacebookSdk.graph "/me/feed") when the current token holds publish_actions.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || !token.getPermissions().contains("publish_actions")) {
			callback.onError(new FacebookException("Sharing needs the publish_actions permission"));
		} else {
			callback.onSuccess(new Sharer.Result(content.post()));
		}
	}
}
