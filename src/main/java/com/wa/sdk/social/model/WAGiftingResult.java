package com.wa.sdk.social.model;

/**
 * Result of sending a gift or asking friends for one.
 */
public class WAGiftingResult extends WARequestSendResult {
}
