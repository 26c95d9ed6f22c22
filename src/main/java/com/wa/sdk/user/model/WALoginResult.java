/*
 * Carries a login's user id and token, the platform identity used, and the bindMobile flag, on top
 * of the inherited code and message. writeToParcel and CREATOR must stay in step. They write and
 * read the same eight values in the same order, so a new field must be added to both at the same
 * position.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a login. Parcelable: it travels in an Intent (account manager and switch-account screens).
 */
public class WALoginResult extends WAResult implements Parcelable {
    private String userId;
    private String token;
    private String platform;
    private String platformUserId;
    private String platformToken;
    private boolean bindMobile;

    /**
     * CREATOR uses this no-argument constructor before it fills the fields from the parcel.
     */
    public WALoginResult() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Code and message go first, through the inherited getters. CREATOR reads them back first
        // with the matching setters, so the inherited fields survive the trip.
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platform);
        dest.writeString(platformUserId);
        dest.writeString(platformToken);
        // The boolean is written as an int, 1 for true and 0 for false.
        dest.writeInt(bindMobile ? 1 : 0);
    }

    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        @Override
        public WALoginResult createFromParcel(Parcel in) {
            WALoginResult result = new WALoginResult();
            result.setCode(in.readInt());
            result.setMessage(in.readString());
            result.userId = in.readString();
            result.token = in.readString();
            result.platform = in.readString();
            result.platformUserId = in.readString();
            result.platformToken = in.readString();
            // Only exactly 1 reads as true; 0 or any other int yields false.
            result.bindMobile = in.readInt() == 1;
            return result;
        }

        @Override
        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };
}
