/*
 * Calls InviteRequestManager.deleteRequest with the DeleteRequestTask's owner and that owner's
 * requestId when run.
 */
package com.wa.sdk.fb.social.invite;

class InviteRunnable implements Runnable {
    final DeleteRequestTask owner;

    InviteRunnable(DeleteRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InviteRequestManager.deleteRequest(owner.owner, owner.owner.requestId);
    }
}
