/*
 * Describes one login option as a platform name plus an optional logo URL, and can be passed
 * through a Parcel between Android components.
 */
package com.wa.sdk.wa.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASdkLoginType implements Parcelable {
    private String platform;
    private String logoUrl;

    public WASdkLoginType() {
    }

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public String toString() {
        return "WASdkLoginType{" +
                "platform='" + platform + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }

    /**
     * The fields are read in the same order writeToParcel writes them, platform then logoUrl.
     * Changing one order without the other swaps the values.
     */
    private WASdkLoginType(Parcel in) {
        platform = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // There are no file descriptors among the fields, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(logoUrl);
    }

    /**
     * Android calls CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<WASdkLoginType> CREATOR = new Creator<WASdkLoginType>() {
        @Override
        public WASdkLoginType createFromParcel(Parcel source) {
            return new WASdkLoginType(source);
        }

        @Override
        public WASdkLoginType[] newArray(int size) {
            return new WASdkLoginType[size];
        }
    };
}
