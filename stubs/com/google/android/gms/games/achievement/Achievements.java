// Stand-in for Google Play Games' achievement results (com.google.android.gms.games.achievement.Achievements):
// the answer to an update (its status and the achievement's id) and to a load (its status and the list).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.Status;

public interface Achievements {
	final class UpdateAchievementResult {
		private final Status status;
		private final String achievementId;

		public UpdateAchievementResult(Status status, String achievementId) {
			this.status = status;
			this.achievementId = achievementId;
		}

		public Status getStatus() {
			return status;
		}

		public String getAchievementId() {
			return achievementId;
		}
	}

	final class LoadAchievementsResult {
		private final Status status;
		private final AchievementBuffer achievements;

		public LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			this.status = status;
			this.achievements = achievements;
		}

		public Status getStatus() {
			return status;
		}

		public AchievementBuffer getAchievements() {
			return achievements;
		}
	}
}
