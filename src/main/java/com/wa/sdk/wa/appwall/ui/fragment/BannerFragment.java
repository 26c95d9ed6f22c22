/*
 * Shows one promoted app's banner, sized to the screen width and picked by orientation, and opens
 * or installs that app on tap. newInstance packs the Banner into the arguments, onCreate reads it
 * back into mBanner, and onCreateView binds the image and progress views. onViewCreated and
 * onConfigurationChanged both call updateByConfiguration, which clears the image, shows the
 * progress bar and starts a load whose success callback hides the bar. A click launches the app if
 * it is installed, or else sends the user to the market and records a tracking call.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.appwall.bean.Banner;
import com.wa.sdk.wa.appwall.utils.AppUtil;
import com.wa.sdk.wa.core.WACampaignHelper;
import com.wa.sdk.wa.widget.round.RoundImageView;

/**
 * Description: banner
 *
 */
public class BannerFragment extends WAApwFragment {

    private RoundImageView mIvBanner;
    private ProgressBar mPbProgress;

    private Banner mBanner;

    /**
     * When banner is null no arguments are set, so onCreate leaves mBanner null; the fragment then
     * shows only the progress bar and ignores taps.
     */
    public static BannerFragment newInstance(Banner banner) {
        BannerFragment fragment = new BannerFragment();
        if (banner != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", banner);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The key check covers instances built without a banner, whose arguments are null or lack
        // "data".
        if (args != null && args.containsKey("data")) {
            mBanner = args.getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getIdentifier("wa_sdk_fragment_apw_apps_banner", "layout");
        View root = inflater.inflate(layout, container, false);

        int id = getIdentifier("wa_sdk_iv_apw_apps_banner_img", "id");
        mIvBanner = root.findViewById(id);
        mIvBanner.setCornerRadius(25);
        mIvBanner.setOnClickListener(this);

        int color = getIdentifier("wa_sdk_bg_color_light_white_theme", "color");
        mIvBanner.setFillColor(getResourceColor(color));

        int progressId = getIdentifier("wa_sdk_pb_apw_apps_banner_progress", "id");
        mPbProgress = root.findViewById(progressId);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so mIvBanner and mPbProgress are bound before
        // updateByConfiguration uses them.
        updateByConfiguration(getResources().getConfiguration(), mBanner);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This reloads with the new orientation so the image and its height match the new screen
        // shape.
        updateByConfiguration(newConfig, mBanner);
    }

    @Override
    public void onClick(View view) {
        int id = getIdentifier("wa_sdk_iv_apw_apps_banner_img", "id");
        // Without a banner a tap does nothing.
        if (view.getId() == id && mBanner != null) {
            if (mBanner.isInstalled()) {
                try {
                    AppUtil.launchApp(getActivity(), mBanner.getPackage_name());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    AppUtil.installFromMarket(getActivity(), mBanner.getPackage_name());
                    // This is reached only if installFromMarket returned without throwing, so a
                    // failed market launch is never tracked.
                    WACampaignHelper.getInstance().appWallTracking
                            (getActivity(), mBanner.getApp_id(), "");
                } catch (ActivityNotFoundException anfe) {
                    LogUtil.e("WA_SDK", LogUtil.getStackTrace(anfe));
                }
            }
        }
    }

    private void updateByConfiguration(Configuration newConfig, Banner banner) {
        // Clearing the old image and showing the progress bar first keeps the previous
        // orientation's picture from showing while the new one loads.
        mIvBanner.setImageDrawable(null);
        mPbProgress.setVisibility(View.VISIBLE);
        if (banner != null) {
            int w = getResources().getDisplayMetrics().widthPixels;
            // The cast truncates: for instance, a width of 1080 and a rate of 0.333 would give
            // 359.64, stored as 359.
            int h = (int) (w * AppsFragment.BANNER_VERTICAL_RATE);// default proportion is 2:3
            String url = banner.getBanner_vertical();

            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    h = (int) (w * AppsFragment.BANNER_VERTICAL_RATE);// proportion is 2:3
                    url = banner.getBanner_vertical();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    h = (int) (w * AppsFragment.BANNER_HORIZONTAL_RATE);// proportion is 1:3
                    url = banner.getBanner_horizon();
                    break;
                // An undefined orientation keeps the portrait height and URL set above.
                default:
                    break;
            }

            loadImageCenterCrop(url, mIvBanner, w, h, new Callback() {
                @Override
                public void onSuccess() {
                    mPbProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
