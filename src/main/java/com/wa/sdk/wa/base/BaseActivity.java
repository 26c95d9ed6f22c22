/*
 * Gives the SDK screens a back stack of fragments that replace each other in one container.
 * Subclasses must set mContainerId before the first addFragmentToStack call. Every push goes onto
 * the back stack, so popBack keeps the first fragment and finishes the activity instead of popping
 * it.
 */
package com.wa.sdk.wa.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the SDK's screens: a support FragmentActivity with a fragment stack in the container
 * mContainerId. Back on the last fragment closes the screen through exit().
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Id of the view the fragments replace each other in; it stays 0 until a subclass sets it.
     */
    protected int mContainerId;
    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
    }

    protected int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public void addFragmentToStack(Fragment fragment) {
        addFragmentToStackWithAnimation(fragment, 0, 0, 0, 0);
    }

    public void addFragmentToStackWithAnimation(Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        mFragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(mContainerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void popBack() {
        // The first fragment is itself a back-stack entry, and popping it would leave the
        // container empty, so with one entry left the screen closes instead.
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            mFragmentManager.popBackStack();
        } else {
            exit();
        }
    }

    public void exit() {
        finish();
    }
}
