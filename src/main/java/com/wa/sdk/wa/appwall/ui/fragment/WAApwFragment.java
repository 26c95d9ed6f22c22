/*
 * Base for app wall fragments that forwards stack navigation to the host activity. Each call acts
 * only when the host is a WAApwActivity; with any other host, or when detached and getActivity
 * returns null, the instanceof test fails and nothing happens.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.wa.sdk.wa.appwall.ui.activity.WAApwActivity;
import com.wa.sdk.wa.base.BaseFragment;

public class WAApwFragment extends BaseFragment {

    protected void addFragmentToStackWithAnimation(Fragment f) {
        Activity activity = getActivity();
        if (activity instanceof WAApwActivity) {
            ((WAApwActivity) activity).addFragmentToStackWithAnimation(f);
        }
    }

    protected void addFragmentToStack(Fragment f) {
        Activity activity = getActivity();
        if (activity instanceof WAApwActivity) {
            ((WAApwActivity) activity).addFragmentToStack(f);
        }
    }

    protected void popBack() {
        Activity activity = getActivity();
        if (activity instanceof WAApwActivity) {
            ((WAApwActivity) activity).popBack();
        }
    }
}
