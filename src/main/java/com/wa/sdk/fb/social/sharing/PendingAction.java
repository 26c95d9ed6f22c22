package com.wa.sdk.fb.social.sharing;

/**
 * What a share still has to publish.
 */
enum PendingAction {
    NONE, POST_LINK
}
