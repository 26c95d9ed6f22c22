// Stand-in for the Facebook SDK's link share content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model;

import android.net.Uri;

import com.facebook.FacebookSdk;

import org.json.JSONObject;

public final class ShareLinkContent {
	private final Builder builder;

	private ShareLinkContent(Builder builder) {
		this.builder = builder;
	}

	/** Puts the post on the user's feed; returns its id. */
	public String post() {
		String id = FacebookSdk.graph.optJSONObject("/me").optString("id") + "_" + FacebookSdk.newId();
		try {
			synchronized (FacebookSdk.graph) {
				FacebookSdk.graph.getJSONArray("/me/feed").put(new JSONObject().put("id", id)
						.put("link", String.valueOf(builder.url)));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return id;
	}

	public static final class Builder {
		private Uri url;

		public Builder setContentUrl(Uri url) {
			this.url = url;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
