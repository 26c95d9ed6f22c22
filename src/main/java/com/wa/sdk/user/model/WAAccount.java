/*
 * Holds one bound account as a platform name and the user id on that platform. Both are plain
 * strings, with no checking, and default to null.
 */
package com.wa.sdk.user.model;

/**
 * A platform account bound to the WA user.
 */
public class WAAccount {
    private String platform;
    private String platformUserId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }
}
