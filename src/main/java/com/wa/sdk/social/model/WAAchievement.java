/*
 * Plain holder for one achievement. Every field is written through a setter and none is read back
 * in this class, so whoever fills it must set each value it needs. Unset numbers stay 0 and unset
 * references stay null, so an achievement whose type and state were never set reads as standard
 * and unlocked.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

/**
 * An achievement: type 0 standard, 1 incremental; state 0 unlocked, 1 revealed, 2 hidden.
 */
public class WAAchievement {
    private String achievementId;
    private String name;
    private int type;
    /**
     * Step counts matter for the incremental type. The setters accept any ints, so nothing keeps
     * currentSteps within totalSteps.
     */
    private int currentSteps;
    /**
     * Display strings for the step counts are set apart from the numeric fields, so the two forms
     * disagree if only one of them is updated.
     */
    private String formattedCurrentSteps;
    private String formattedTotalSteps;
    private int totalSteps;
    private int state;
    private String description;
    private long lastUpdatedTimestamp;
    /**
     * Holds the player by reference, exactly as passed in.
     */
    private WAPlayer player;
    /**
     * Each state has its own image, and either one stays null if it is never set.
     */
    private Uri revealedImageUri;
    private Uri unlockedImageUri;
    private long xpValue;

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }
}
