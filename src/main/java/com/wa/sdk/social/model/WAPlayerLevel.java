/*
 * Holds one level's number and its experience bounds. The setters accept any values, so nothing
 * keeps minXp at or below maxXp.
 */
package com.wa.sdk.social.model;

/**
 * A level of a game player.
 */
public class WAPlayerLevel {
    private int levelNumber;
    private long maxXp;
    private long minXp;

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }
}
