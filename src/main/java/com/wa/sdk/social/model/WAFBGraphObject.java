/*
 * Setter-only holder for one Facebook Graph object's metadata, plus a free-form map of further
 * properties.
 */
package com.wa.sdk.social.model;

import java.util.Map;

/**
 * A Facebook Graph object.
 */
public class WAFBGraphObject {
    private String id;
    private String title;
    private boolean isScraped;
    /**
     * The created time stays a string and is never parsed into a date, so its format is whatever
     * the source supplied.
     */
    private String createdTime;
    private String imageUrl;
    private String description;
    /**
     * The map is stored by reference, so later changes made by the caller show through here. It
     * stays null if never set.
     */
    private Map<String, Object> data;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsScraped(boolean isScraped) {
        this.isScraped = isScraped;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
