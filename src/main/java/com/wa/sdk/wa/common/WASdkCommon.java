/*
 * Implements the WAICommon interface by forwarding each call, with no state of its own. Log and
 * event calls go to the WALogcat singleton, and permission checks and results go to
 * WAPermissionManager. The update link goes to a new WASdkCommonApi instance for each call, and
 * the invite and reward calls go to the WASdkInviteReward singleton. Callbacks are passed through
 * unchanged, so results arrive from those classes, not from here.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class WASdkCommon extends WAICommon {
    public WASdkCommon() {
        super();
    }

    @Override
    public void enableLogcat(Activity activity){
        WALogcat.getInstance().enableLogcat(activity);
    }

    @Override
    public void disableLogcat(Activity activity){
        WALogcat.getInstance().disableLogcat(activity);
    }

    @Override
    public void log(String tag, String info){
        WALogcat.log(tag, info);
    }

    @Override
    public void logEvent(String platform, String eventName, long sendTime, String content){
        WALogcat.logEvent(platform, eventName, sendTime, content);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission,
                                    WAPermissionCallback callback) {
        // The callback given here is reported only once the host activity passes its result into
        // onRequestPermissionsResult below, unless the permission is already granted.
        WAPermissionManager.getInstance().checkSelfPermission(activity, permission, callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull final Activity activity, final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Returns true only when the permission manager consumed the result, so the activity can
        // fall back to its own handling otherwise.
        return WAPermissionManager.getInstance().onRequestPermissionsResult(
                activity, requestCode, permissions, grantResults);
    }

    @Override
    public void getAppUpdateLink(WACallback<String> callback) {
        // A new API object is made for every call; none is kept between requests.
        WASdkCommonApi.newInstance().getAppUpdateLinkTask(callback);
    }

    @Override
    public void createInviteRecord(String platform, String requestId, String inviteIds,
                                   WACallback<WAResult> callback) {
        WASdkInviteReward.getInstance().createInviteRecord(platform, requestId, inviteIds, callback);
    }

    @Override
    public void inviteInstallReward(String platform, String platformUserId, String accessToken, String inviteeIds,
                                    WACallback<WAResult> callback) {
        WASdkInviteReward.getInstance().inviteInstallReward(platform, platformUserId, accessToken, inviteeIds, callback);
    }

    @Override
    public String getInviteRewardStatusSPKey(String platform, String platformUserId) {
        // Returns the key string built by the invite-reward singleton for this platform and user;
        // nothing is read or stored here.
        return WASdkInviteReward.getInstance().getRewardStatusSPKey(platform, platformUserId);
    }

    @Override
    public void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        WASdkInviteReward.getInstance().inviteEventReward(platform, eventName, callback);
    }

}
