/*
 * Defines what a CMN component must supply: logcat control, logging, event logging, the permission
 * check and its result hook, the app update link, and the invite record and reward calls. The
 * float button, announcement, ad page and analytics methods have default bodies. Those do nothing
 * or return null, so a subclass overrides only the ones it supports. Callers of getActivityAdPage
 * and getActivityAnalytics must expect null from any component that keeps these defaults.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.graphics.Point;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base of the CMN components.
 */
public abstract class WAICommon {

    public abstract void enableLogcat(Activity activity);

    public abstract void disableLogcat(Activity activity);

    public abstract void log(String tag, String msg);

    public abstract void logEvent(String platform, String event, long time, String content);

    /**
     * The outcome is delivered through the callback, as per-permission flags or a cancel, instead
     * of being returned.
     */
    public abstract void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback);

    public abstract boolean onRequestPermissionsResult(Activity activity, int requestCode,
                                                       String[] permissions, int[] grantResults);

    public abstract void getAppUpdateLink(WACallback<String> callback);

    public abstract void createInviteRecord(String platform, String requestId, String inviteIds,
                                            WACallback<WAResult> callback);

    public abstract void inviteInstallReward(String platform, String platformUserId, String accessToken,
                                             String inviteeIds, WACallback<WAResult> callback);

    public abstract String getInviteRewardStatusSPKey(String platform, String platformUserId);

    public abstract void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback);

    /**
     * Does nothing by default, so calling it on a component without a float button has no effect.
     */
    public void createFloatButton(Activity activity) {
    }

    public void floatView(Activity activity, Point point, boolean isShow) {
    }

    /**
     * Also does nothing by default, like the other float button methods below.
     */
    public void destoryFloatButton(Activity activity) {
    }

    public void getAnnouncementInfo(Activity activity) {
    }

    /**
     * Returns null by default without touching the callback, so a caller must not wait on that
     * callback when null comes back.
     */
    public WAActivityAdPage getActivityAdPage(Activity activity, WACallback<WAResult> callback) {
        return null;
    }

    public WAActivityAnalytics getActivityAnalytics(Activity activity) {
        return null;
    }
}
