// Stand-in for Google Play Games' achievement list (com.google.android.gms.games.achievement.AchievementBuffer).
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Has no release(), which the library's buffer needs after use.
 */
public final class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = achievements;
	}

	public int getCount() {
		return achievements.size();
	}

	@Override
	public Iterator<Achievement> iterator() {
		return achievements.iterator();
	}
}
