// Stand-in for Google Play Games' player (com.google.android.gms.games.Player): the signed-in Google account's
// player, with the experience that its unlocked achievements gave. It has no title and no images.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
	private final String id;
	private final String name;
	private final PlayerLevelInfo levelInfo;
	private final long retrieved = System.currentTimeMillis();

	public Player(String id, String name, long xp) {
		this.id = id;
		this.name = name;
		levelInfo = new PlayerLevelInfo(xp);
	}

	public String getPlayerId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public String getTitle() {
		return null;
	}

	public PlayerLevelInfo getLevelInfo() {
		return levelInfo;
	}

	public Uri getBannerImageLandscapeUri() {
		return null;
	}

	public String getBannerImageLandscapeUrl() {
		return null;
	}

	public Uri getBannerImagePortraitUri() {
		return null;
	}

	public String getBannerImagePortraitUrl() {
		return null;
	}

	public Uri getHiResImageUri() {
		return null;
	}

	public String getHiResImageUrl() {
		return null;
	}

	public Uri getIconImageUri() {
		return null;
	}

	public String getIconImageUrl() {
		return null;
	}

	public long getLastPlayedWithTimestamp() {
		return -1;
	}

	public long getRetrievedTimestamp() {
		return retrieved;
	}

	public boolean hasHiResImage() {
		return false;
	}

	public boolean hasIconImage() {
		return false;
	}
}
