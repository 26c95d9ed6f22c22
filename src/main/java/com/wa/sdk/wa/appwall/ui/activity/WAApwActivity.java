/*
 * Hosts the app wall as a stack of fragments in one container, starting with MainFragment. Back
 * walks that stack through BaseActivity.popBack, which finishes the screen once only the first
 * fragment is left.
 */
package com.wa.sdk.wa.appwall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wa.sdk.wa.appwall.ui.fragment.MainFragment;
import com.wa.sdk.wa.base.BaseActivity;

/**
 * The app-wall screen: a fragment stack that starts with MainFragment.
 */
public class WAApwActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the container id is looked up and the first fragment is
        // added, because the container view has to exist when the transaction runs.
        setContentView(getIdentifier("wa_sdk_activity_appwall", "layout"));
        mContainerId = getIdentifier("wa_sdk_apw_fl_main_container", "id");
        addFragmentToStack(new MainFragment());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back pops fragments first and closes the screen
        // only at the first one.
        popBack();
    }

    public void addFragmentToStackWithAnimation(Fragment fragment) {
        // Pushing slides in from the right; popping reverses it.
        addFragmentToStackWithAnimation(fragment, getIdentifier("wa_sdk_anim_in_from_right", "anim"),
                getIdentifier("wa_sdk_anim_out_to_left", "anim"), getIdentifier("wa_sdk_anim_in_from_left", "anim"),
                getIdentifier("wa_sdk_anim_out_to_right", "anim"));
    }
}
