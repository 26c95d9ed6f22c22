// Stand-in for Google Play Games' achievement (com.google.android.gms.games.achievement.Achievement): one
// achievement of the game and the player's state of it, as loaded.
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.Player;

public final class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String id;
	private final String name;
	private final String description;
	private final int type;
	private final int state;
	private final int currentSteps;
	private final int totalSteps;
	private final long xp;
	private final long updated;
	private final Player player;

	public Achievement(String id, String name, String description, int type, int state, int currentSteps,
			int totalSteps, long xp, long updated, Player player) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
		this.state = state;
		this.currentSteps = currentSteps;
		this.totalSteps = totalSteps;
		this.xp = xp;
		this.updated = updated;
		this.player = player;
	}

	public String getAchievementId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	/**
	 * Plain String.valueOf, without the locale formatting the library applies.
	 */
	public String getFormattedCurrentSteps() {
		return String.valueOf(currentSteps);
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	public String getFormattedTotalSteps() {
		return String.valueOf(totalSteps);
	}

	public long getXpValue() {
		return xp;
	}

	public long getLastUpdatedTimestamp() {
		return updated;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * No images here; the library gives the achievement's image URIs.
	 */
	public Uri getRevealedImageUri() {
		return null;
	}

	public Uri getUnlockedImageUri() {
		return null;
	}
}
