// Stand-in for the Facebook SDK's app link data (com.facebook.applinks.AppLinkData): the deferred
// app link of this install is FacebookSdk.deferredAppLink (null when there is none).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public Uri getTargetUri() {
		return targetUri;
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		String link = FacebookSdk.deferredAppLink;
		handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
	}
}
