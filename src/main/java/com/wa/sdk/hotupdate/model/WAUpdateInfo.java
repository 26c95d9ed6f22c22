/*
 * Plain holder of a patch-check answer on top of WAResult's code and message. Fields are set one
 * by one and keep Java defaults until set, so an unset hasUpdate reads false and an unset
 * patchVersion reads 0.
 */
package com.wa.sdk.hotupdate.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a patch check: whether a patch is there, and its version, file and checksum.
 */
public class WAUpdateInfo extends WAResult {
    private boolean hasUpdate;
    private int patchId;
    private int patchVersion;
    /**
     * Kept as given; nothing in this class checks its format or compares it with a file.
     */
    private String md5;
    private String moduleId;
    /**
     * Stays false unless set, so a check that never sets it reads as not forced.
     */
    private boolean forceUpdate;
    private String downloadUrl;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
