/*
 * Continues sendInvites once its execute call succeeds. It records the invite with the WA common
 * component, passing the invite id and the recipient ids joined with commas, and that component
 * then reports to the caller's callback. Cancel and error from execute go straight to the caller,
 * and errors keep their extra data and throwable.
 */
package com.wa.sdk.fb.social.invite;

import android.util.Log;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;

import java.util.Collection;

class InviteRecordCallback implements WACallback {
    final FacebookInviteManager manager;

    final WACallback callback;

    final String inviteId;

    /**
     * A raw collection whose elements must be Strings, because joinIds reads them as String.
     */
    final Collection recipientIds;

    InviteRecordCallback(FacebookInviteManager manager, WACallback callback, String inviteId,
                         Collection recipientIds) {
        this.manager = manager;
        this.callback = callback;
        this.inviteId = inviteId;
        this.recipientIds = recipientIds;
    }

    @Override
    public void onError(int code, String message, Object extraData, Throwable e) {
        onRecordError(code, message, (WAResult) extraData, e);
    }

    @Override
    public void onSuccess(int code, String message, Object extraData) {
        onRecordSuccess(code, message, (WAResult) extraData);
    }

    public void onRecordSuccess(int code, String message, WAResult extraData) {
        // The component is created on each success and not kept, so its absence shows up only here
        // and is reported as CODE_ERROR.
        WAICommon common = WAComponentFactory.createComponent("WINGA", "CMN");
        if (common == null) {
            Log.e("WA_INTERFACE_3.6.1", "WA common module not supported");
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR,
                                                                   "Create invite reward error: WA common module not supported",
                                                                   null, null);
            }
        } else {
            common.createInviteRecord("FACEBOOK", inviteId,
                                      FacebookInviteManager.joinIdsOf(manager, recipientIds), callback);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onRecordError(int code, String message, WAResult extraData, Throwable e) {
        if (callback != null) {
            callback.onError(code, message, extraData, e);
        }
    }
}
