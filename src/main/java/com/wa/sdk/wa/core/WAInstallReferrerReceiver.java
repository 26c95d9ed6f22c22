package com.wa.sdk.wa.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Google Play's install-referrer broadcast (com.android.vending.INSTALL_REFERRER): hands its
 * referrer to the Google install campaign report.
 */
public class WAInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WACampaignHelper.getInstance().reportGoogleInstallCampaign(context, intent.getStringExtra("referrer"));
    }
}
