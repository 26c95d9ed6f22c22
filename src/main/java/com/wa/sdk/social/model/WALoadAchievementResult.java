package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of loading the achievements.
 */
public class WALoadAchievementResult extends WAResult {
    private final List<WAAchievement> achievements = new ArrayList<WAAchievement>();

    public WALoadAchievementResult(int code, String message) {
        super(code, message);
    }

    /** Appends the achievements; null is ignored. */
    public void addAll(List<WAAchievement> list) {
        if (list != null) {
            achievements.addAll(list);
        }
    }
}
