package com.wa.sdk.social.model;

/**
 * What to share: the link of the content.
 */
public class WAShareContent {
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
