// Stand-in for Google Play Games' player level (com.google.android.gms.games.PlayerLevel): level n spans
// the experience from (n-1)*1000 to n*1000.
package com.google.android.gms.games;

public final class PlayerLevel {
	private final int number;

	public PlayerLevel(int number) {
		this.number = number;
	}

	public int getLevelNumber() {
		return number;
	}

	public long getMinXp() {
		return (number - 1) * 1000L;
	}

	public long getMaxXp() {
		return number * 1000L;
	}
}
