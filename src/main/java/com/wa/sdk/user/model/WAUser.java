/*
 * Holds a platform user's identity. Only the id can be read back; name, picture, ghwUserId and
 * platform are write-only here. The platform can be given to the constructor or set later, and the
 * no-argument constructor leaves it null.
 */
package com.wa.sdk.user.model;

/**
 * A platform user (id, name, picture) and the WA user id it belongs to.
 */
public class WAUser {
    private String platform;
    private String id;
    private String name;
    private String picture;
    private String ghwUserId;

    public WAUser() {
    }

    public WAUser(String platform) {
        this.platform = platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }
}
