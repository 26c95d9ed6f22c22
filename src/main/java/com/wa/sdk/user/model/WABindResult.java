/*
 * Carries a bind's platform and platform user id beside the inherited result fields. The access
 * token can be set but is not read back in this class, and each unset field stays null.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WABindResult extends WAResult {
    private String accessToken;
    private String platform;
    private String platformUserId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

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
