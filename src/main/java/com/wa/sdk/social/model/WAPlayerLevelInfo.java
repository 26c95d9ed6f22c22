/*
 * Groups a player's current and next WAPlayerLevel with the experience total. The level objects
 * are held by reference, and every field is write-only here.
 */
package com.wa.sdk.social.model;

/**
 * A game player's level and experience.
 */
public class WAPlayerLevelInfo {
    private WAPlayerLevel currentLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    /**
     * The next level may stay null. maxLevel is a separate flag the filler sets, and this class
     * derives neither value from the other.
     */
    private WAPlayerLevel nextLevel;
    private boolean maxLevel;

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setMaxLevel(boolean maxLevel) {
        this.maxLevel = maxLevel;
    }
}
