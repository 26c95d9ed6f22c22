package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.List;

/**
 * Result of sending a request (an invite, a gift) to friends: its id and its recipients.
 */
public class WARequestSendResult extends WAResult {
    private String requestId;
    private List<String> recipients;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }
}
