/*
 * Implements WAIApw's entry icon methods by passing each activity to the WASdkAppWall singleton,
 * which adds or removes that activity's floating icon.
 */
package com.wa.sdk.wa.appwall;

import android.app.Activity;

import com.wa.sdk.appwall.WAIApw;

public class WASdkApw extends WAIApw {

    @Override
    public void showEntryFlowIcon(Activity activity) {
        WASdkAppWall.getInstance().addEntryFlow(activity);
    }

    @Override
    public void hideEntryFlowIcon(Activity activity) {
        WASdkAppWall.getInstance().removeEntryFlow(activity);
    }
}
