package com.wa.sdk.social.model;

/**
 * Result of a game invite sent to friends.
 */
public class WAInviteResult extends WARequestSendResult {
}
