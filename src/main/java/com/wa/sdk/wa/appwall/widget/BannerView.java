/*
 * Shows banners as swipeable pages, with one dot per page under the pager and the current page's
 * dot selected. Callers append banners with addData or empty them with clear. The pager and dots
 * change only when a call passes notify true; that copies the list size into mCount and rebuilds
 * both. The view's height comes from its width and one of two rates, chosen by screen orientation.
 */
package com.wa.sdk.wa.appwall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wa.sdk.wa.appwall.bean.Banner;
import com.wa.sdk.wa.appwall.ui.fragment.AppsFragment;
import com.wa.sdk.wa.appwall.ui.fragment.BannerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner header of the app list: a pager of BannerFragment pages with a dot for each page.
 * Its height follows the width (AppsFragment's rates for portrait and landscape).
 */
public class BannerView extends FrameLayout {

    private final List<Banner> mBanners = new ArrayList<>();
    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * Created on the first addData call with that call's FragmentManager; later calls reuse it and
     * ignore the manager they pass.
     */
    private FragmentStatePagerAdapter mAdapter;
    /** The page count the pager was last told of; data changes show at the next notify. */
    private int mCount;

    public BannerView(Context context) {
        super(context);
        inflate(context, getIdentifier("wa_sdk_layout_app_banner", "layout"), this);
        mViewPager = (ViewPager) findViewById(getIdentifier("wa_sdk_vp_apps_banner", "id"));
        mIndicator = (LinearLayout) findViewById(getIdentifier("wa_sdk_pcb_apps_banner_indicator", "id"));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps exactly the dot at the newly selected position selected as the user
                // swipes.
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    mIndicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public void addData(FragmentManager fm, List<Banner> banners, boolean notify) {
        if (mAdapter == null) {
            mAdapter = new FragmentStatePagerAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    // Guards positions past the list, which happen after clear without notify
                    // while mCount still holds the old size; such pages get a null banner.
                    return BannerFragment.newInstance(position < mBanners.size() ? mBanners.get(position) : null);
                }

                @Override
                public int getCount() {
                    // Returning mCount instead of mBanners.size() keeps the count the pager sees
                    // fixed between notifies; ViewPager throws when the count changes without
                    // notifyDataSetChanged.
                    return mCount;
                }

                @Override
                public int getItemPosition(Object object) {
                    // Marks every existing page as gone, so each notify rebuilds all pages from
                    // the current list.
                    return PagerAdapter.POSITION_NONE;
                }
            };
            mViewPager.setAdapter(mAdapter);
        }
        // Appends rather than replaces; to swap the banners, call clear(false) first and pass
        // notify true here.
        mBanners.addAll(banners);
        if (notify) {
            notifyChanged();
        }
    }

    public void clear(boolean notify) {
        mBanners.clear();
        if (notify) {
            notifyChanged();
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec)
                * (land ? AppsFragment.BANNER_HORIZONTAL_RATE : AppsFragment.BANNER_VERTICAL_RATE));
        // The parent's height spec is thrown away for an exact one, so the header keeps its
        // width-to-height ratio whatever height the list offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void notifyChanged() {
        if (mAdapter == null) {
            return;
        }
        mCount = mBanners.size();
        mAdapter.notifyDataSetChanged();
        mIndicator.removeAllViews();
        // 8 dp in whole pixels: at density 2.0 each dot is 16 px square, with 8 px margins left
        // and right and 16 px above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(getIdentifier("wa_sdk_selector_page_indicator", "drawable"));
            // Sets the starting selection, since the page listener only fires on later page
            // changes.
            dot.setSelected(i == mViewPager.getCurrentItem());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            mIndicator.addView(dot, lp);
        }
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
