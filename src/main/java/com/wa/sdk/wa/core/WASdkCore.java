/*
 * Implements the core entry points by handing each one to an SDK singleton. initialize first sets
 * the version string and log tag, then starts crash handling, logcat, online parameters, tracking,
 * hot update, login and invite reward, in that order, for the given activity. getClientId derives
 * a device identifier once and keeps it in the shared config preferences. The other methods pass
 * debug mode to logcat, run a blocking online-parameter fetch and report the install campaign.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.common.WASdkInviteReward;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.hotupdate.WAHotUpdate;
import com.wa.sdk.wa.track.WATrackApi;
import com.wa.sdk.wa.user.WASdkLogin;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class WASdkCore extends WAICore {
    @Override
    public void initialize(Activity activity) {
        // Set before any component starts, so the tag built on the next line and every later log
        // carry this version.
        WASdkVersion.SDK_VER = "3.6.1_WA3.6.1";
        WASdkConstants.TAG = "WA_SDK_" + WASdkVersion.SDK_VER;

        WACrashHandler.getInstance().initialize(activity);
        WALogcat.getInstance().initialize(activity);
        WASdkOnlineParameter.getInstance().initialize(activity);
        WATrackApi.getInstance().initialize(activity);
        WAHotUpdate.getInstance().initialize(activity);
        WASdkLogin.getInstance().initialize(activity);
        WASdkInviteReward.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        WALogcat.getInstance().setLogcatEnabled(debugMode);
    }

    @Override
    public String getClientId(Context context) {
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clientId;
        clientId= sharedPrefHelper.getString("wa_sdk_client_id", "");
        // An empty stored value means no id exists yet; once an id is saved, later calls return it
        // unchanged and skip all derivation below.
        if("".equals(clientId)){
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                String imei = WAUtil.getDeviceId(context);
                // Preference order: hash of ANDROID_ID plus the device id, then ANDROID_ID alone,
                // then the device id alone, each used only if it is not null and not one of the
                // excluded literal values; if none qualifies, a random key is hashed.
                if(android_id != null && !"9774d56d682e549c".equals(android_id) && imei != null && !"".equals(imei) && !"000000000000000".equals(imei)) {
                    clientId = WAUtil.getMD5Hex(android_id + imei);
                } else if(android_id != null && !"9774d56d682e549c".equals(android_id)) {
                    clientId = WAUtil.getMD5Hex(android_id);
                } else if(imei != null && !"".equals(imei) && !"000000000000000".equals(imei)) {
                    clientId = WAUtil.getMD5Hex(imei);
                } else {
                    String key = context.getPackageName() + (new Random()).nextLong() + System.currentTimeMillis();
                    clientId = WAUtil.getMD5Hex(key);
                    // Random ids get a leading '#': a 32-character hex digest drops its first
                    // character, giving '#' plus 31 characters for 32 in total, while a shorter
                    // digest is kept whole.
                    clientId = "#" + ((clientId.length() < 32)?clientId: clientId.substring(1, clientId.length()));
                }
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the current time in milliseconds is used instead; its
                // decimal string is far shorter than 32 characters, so every digit is kept after
                // the '#'.
                clientId = String.valueOf(System.currentTimeMillis());
                clientId = "#" + ((clientId.length() < 32)?clientId: clientId.substring(1, clientId.length()));
            }
            sharedPrefHelper.saveString("wa_sdk_client_id", clientId);
        }
        return clientId;
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        // Blocks the calling thread until the request finishes, and returns true only when the
        // server answered HTTP 200 with a body code of 200.
        return 200 == WASdkOnlineParameter.getInstance().loadParameterAndWait().getCode();
    }

    @Override
    public void reportInstallCampaign(Context context) {
        WACampaignHelper.getInstance().reportInstallCampaign(context);
    }
}
