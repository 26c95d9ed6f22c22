/*
 * Shows the "more" tab as one centered TextView whose text is the wa_sdk_more string, found by
 * name in the host app's resources at runtime.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Description: the "more" tab.
 */
public class MoreFragment extends WAApwFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(getIdentifier("wa_sdk_more", "string"));
        return view;
    }
}
