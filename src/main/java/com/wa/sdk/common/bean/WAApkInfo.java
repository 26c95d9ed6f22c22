/*
 * Holds the details read from an APK file, filled in through setters. Getters exist for the
 * signatures and the version code.
 */
package com.wa.sdk.common.bean;

import android.content.pm.Signature;

/**
 * What is read from an APK file: its signatures, package name and version.
 */
public class WAApkInfo {

    /**
     * The setter stores the array reference it is given, so later changes to that array show
     * through.
     */
    private Signature[] signatures;
    private String packageName;
    /**
     * Zero until set.
     */
    private int versionCode;
    private String versionName;

    public Signature[] getSignatures() {
        return signatures;
    }

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
