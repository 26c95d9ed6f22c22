// Stand-in for Google Play Games' player level info (com.google.android.gms.games.PlayerLevelInfo): the
// player's experience, its level and the next one.
package com.google.android.gms.games;

public final class PlayerLevelInfo {
	private final long xp;
	private final PlayerLevel current;

	public PlayerLevelInfo(long xp) {
		this.xp = xp;
		current = new PlayerLevel((int) (xp / 1000) + 1);
	}

	public long getCurrentXpTotal() {
		return xp;
	}

	public PlayerLevel getCurrentLevel() {
		return current;
	}

	public PlayerLevel getNextLevel() {
		return new PlayerLevel(current.getLevelNumber() + 1);
	}

	public long getLastLevelUpTimestamp() {
		return 0;
	}

	public boolean isMaxLevel() {
		return false;
	}
}
