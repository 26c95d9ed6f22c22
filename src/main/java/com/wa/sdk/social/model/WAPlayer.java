/*
 * Describes a player on one platform. The only constructor fixes the platform, which has no
 * setter; every other field is set later and none is read back here. Each image kind is kept
 * twice, as a Uri and as a URL string, and the two forms are stored independently. The
 * hasHiResImage and hasIconImage flags are likewise independent of the image fields.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

/**
 * A game player of a platform.
 */
public class WAPlayer {
    /**
     * Set only in the constructor; nothing in this class changes it afterwards, though the field
     * is not final.
     */
    private String platform;
    private String playerId;
    private String displayName;
    private String name;
    private String title;
    private WAPlayerLevelInfo levelInfo;
    /**
     * The Uri and the string URL of each image kind sit side by side, and setting one does not
     * fill the other. A caller that reads only one form must make sure that form was set.
     */
    private Uri bannerImageLandScapeUri;
    private String bannerImageLandScapeUrl;
    private Uri bannerImagePortraitUri;
    private String bannerImagePortraitUrl;
    private Uri hiResImageUri;
    private String hiResImageUrl;
    private Uri iconImageUri;
    private String iconImageUrl;
    /**
     * Both timestamps default to 0 when unset, and this class does not fix their unit.
     */
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;
    /**
     * These flags default to false and are not derived from the image fields. A player can
     * therefore have an icon Uri while hasIconImage is false, if the filler did not set both.
     */
    private boolean hasHiResImage;
    private boolean hasIconImage;

    public WAPlayer(String platform) {
        this.platform = platform;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }
}
