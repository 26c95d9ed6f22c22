/*
 * Implements the hot-update interface by passing update checks and update starts, with their
 * callbacks, unchanged to the WAHotUpdate singleton.
 */
package com.wa.sdk.wa.hotupdate;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hotupdate.WAIHup;
import com.wa.sdk.hotupdate.model.WAUpdateInfo;

public class WAHup extends WAIHup {

    public WAHup() {
    }

    @Override
    public void checkUpdate(WACallback<WAUpdateInfo> callback) {
        WAHotUpdate.getInstance().checkUpdate(callback);
    }

    @Override
    public void startUpdate(WAUpdateInfo info, WACallback<String> callback) {
        WAHotUpdate.getInstance().startUpdate(info, callback);
    }
}
