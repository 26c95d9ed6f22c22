/*
 * Holds whether a patch load succeeded and the error lines separated by newlines, empty on
 * success; its constructor is package-private.
 */
package com.wa.sdk.wa.hotupdate.patch;

/**
 * The outcome of {@link PatchMain#load}.
 */
public class PatchResult {

    private final boolean mSuccess;
    private final String mErrorInfo;

    PatchResult(boolean success, String errorInfo) {
        mSuccess = success;
        mErrorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
