package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a share; the extra holds what the platform returned (a post id).
 */
public class WAShareResult extends WAResult {
    private String extra;

    public WAShareResult(int code, String message) {
        super(code, message);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
