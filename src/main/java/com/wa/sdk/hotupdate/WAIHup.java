package com.wa.sdk.hotupdate;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hotupdate.model.WAUpdateInfo;

/**
 * Hot update component ("HUP"): checks for a patch and installs it.
 */
public abstract class WAIHup {

    public abstract void checkUpdate(WACallback<WAUpdateInfo> callback);

    /** The callback gets the path of the installed patch file. */
    public abstract void startUpdate(WAUpdateInfo info, WACallback<String> callback);
}
