package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of a friends query. The Facebook query delivers its FriendsResult, which extends this.
 */
public class WAFriendsResult extends WAResult {
}
