package com.wa.sdk.fb.social.invite;

/**
 * Holds the manager whose last sent request InviteRunnable deletes.
 */
class DeleteRequestTask {
    final InviteRequestManager owner;

    DeleteRequestTask(InviteRequestManager owner) {
        this.owner = owner;
    }
}
