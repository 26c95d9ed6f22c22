/*
 * Pairs the inherited code and message with the id of the achievement the update concerned. That
 * id stays null unless setAchievementId is called.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of unlocking, revealing or stepping an achievement.
 */
public class WAUpdateAchievementResult extends WAResult {
    private String achievementId;

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }
}
