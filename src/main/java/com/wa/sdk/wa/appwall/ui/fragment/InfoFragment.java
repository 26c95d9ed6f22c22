/*
 * Shows the SDK version and any installed patch version as text. onCreate loads one shared format
 * string and a preferences helper for "wa_sdk_config", onCreateView inflates the layout and binds
 * the two text views, and onViewCreated fills them in.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.wa.WASdkVersion;

import java.util.Locale;

/**
 * Description: Information.
 *
 */
public class InfoFragment extends WAApwFragment {

    private TextView mTvSdkVersion;
    private TextView mTvPatchVersion;

    private String mVersionFormatStr;
    private WASharedPrefHelper mSharedPrefHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int strRes = getIdentifier("wa_sdk_version_format", "string");
        // The same format string formats both the SDK version and the patch number.
        mVersionFormatStr = getString(strRes);
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getActivity(), "wa_sdk_config");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getIdentifier("wa_sdk_fragment_apw_info", "layout");
        View root = inflater.inflate(layout, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvSdkVersion.setText(String.format(Locale.getDefault(), mVersionFormatStr, WASdkVersion.SDK_VER));
        // A missing patch entry reads as 0, and 0 or any negative value shows the "none" text
        // instead of a number.
        int patchVer = mSharedPrefHelper.getInt("wa_sdk_patch_version", 0);
        if (patchVer > 0) {
            mTvPatchVersion.setText(String.format(Locale.getDefault(), mVersionFormatStr, patchVer));
        } else {
            // setText with an int treats it as a string resource id, so this shows the text of
            // that resource.
            mTvPatchVersion.setText(getIdentifier("none", "string"));
        }
    }

    private void initView(View root) {
        int id = getIdentifier("wa_sdk_tv_apw_info_sdk_version", "id");
        mTvSdkVersion = root.findViewById(id);

        int patchVersionId = getIdentifier("wa_sdk_tv_apw_info_patch_version", "id");
        mTvPatchVersion = root.findViewById(patchVersionId);
    }
}
