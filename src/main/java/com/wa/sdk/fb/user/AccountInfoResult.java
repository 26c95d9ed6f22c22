/*
 * Extends WAResult with the WAUser built by FetchAccountTask. Code and message come from WAResult,
 * and toString prints the user followed by the base string.
 */
package com.wa.sdk.fb.user;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

/*package*/ class AccountInfoResult extends WAResult {

    /*package*/ AccountInfoResult(FbLoginManager owner) {
        this.owner = owner;
    }

    public WAUser getUser() {
        return this.user;
    }

    public void setUser(WAUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("GetAccountResult{user=").append(this.user).append("} ").append(super.toString()).toString();
    }

    final FbLoginManager owner;
    private WAUser user;
}
