/*
 * Hosts the app wall's main page: a title bar, a FragmentTabHost with apps, information and more
 * tabs, a popup radio menu that switches tabs, and a guard dialog shown until the user cancels it.
 * initView binds the views, sets up the tab host on the child fragment manager, adds the tabs,
 * builds the menu, then selects mCurrentTab and checks the matching radio button. The logo opens
 * the menu and the close button calls exit; a menu choice updates mCurrentTab and the tab host,
 * then closes the popup.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.wa.appwall.widget.GuardDialog;

/**
 * Description: the main home page of appwall.
 *
 */
public class MainFragment extends WAApwFragment {

    private ImageButton mIBtnTitleLogo;
    private ImageView mIvTitleDivider;
    private ImageView mIvTitleLogoWords;
    private ImageButton mIBtnTitleClose;
    private FragmentTabHost mFtTabHost;

    private PopupWindow mPopMenu;
    private RadioGroup mRgMenu;

    /**
     * Tab index in addTabs order, 0 for apps and 1 for information; it lives on the fragment
     * instance, so a rebuilt view reopens the last chosen tab.
     */
    private int mCurrentTab;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * fragment, so the delayed guard runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    public MainFragment() {
        mCurrentTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getIdentifier("wa_sdk_fragment_apw_main", "layout");
        final View root = inflater.inflate(layout, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:// horizontal screen
                break;
            case Configuration.ORIENTATION_PORTRAIT:// vertical screen
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuardIfNeeded();
    }

    @Override
    public void onClick(View view) {
        int idBtnLogo = getIdentifier("wa_sdk_ibtn_title_logo", "id");
        int idBtnClose = getIdentifier("wa_sdk_ibtn_title_close", "id");
        int id = view.getId();
        if (id == idBtnLogo) {
            showMenu();
        } else if (id == idBtnClose) {
            exit();
        }
    }

    private void initView(View root) {
        int idBtnLogo = getIdentifier("wa_sdk_ibtn_title_logo", "id");
        mIBtnTitleLogo = root.findViewById(idBtnLogo);
        int idIvDivider = getIdentifier("wa_sdk_iv_title_divider", "id");
        mIvTitleDivider = root.findViewById(idIvDivider);
        int idIvLogoWords = getIdentifier("wa_sdk_iv_title_logo_word", "id");
        mIvTitleLogoWords = root.findViewById(idIvLogoWords);
        int idBtnClose = getIdentifier("wa_sdk_ibtn_title_close", "id");
        mIBtnTitleClose = root.findViewById(idBtnClose);

        int idFthTabHost = getIdentifier("wa_sdk_fth_main_tabs", "id");
        mFtTabHost = root.findViewById(idFthTabHost);
        int idFlMainContainer = getIdentifier("wa_sdk_fl_main_container", "id");
        // Tabs can only be added after setup; the child fragment manager makes the tab fragments
        // children of this one, shown in the main container.
        mFtTabHost.setup(getActivity(), getChildFragmentManager(), idFlMainContainer);

        mIBtnTitleLogo.setOnClickListener(this);
        mIBtnTitleClose.setOnClickListener(this);

        addTabs(mFtTabHost);
        // The menu must exist before the check calls below use mRgMenu.
        initPopMenu();

        mFtTabHost.setCurrentTab(mCurrentTab);

        // check fires mMenuCheckChangedListener, which sets the same tab again and calls hideMenu
        // on the popup, which is not yet shown.
        switch (mCurrentTab) {
            case 0x00:
                mRgMenu.check(getIdentifier("wa_sdk_rbtn_main_menu_apps", "id"));
                break;
            case 0x01:
                mRgMenu.check(getIdentifier("wa_sdk_rbtn_main_menu_info", "id"));
                break;
            default:
                break;
        }
    }

    private void showGuardIfNeeded() {
        final WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getActivity(), "wa_sdk_config");
        // The flag defaults to true, so the guard shows until a cancel stores false; closing the
        // dialog without cancelling leaves it set.
        boolean showGuard = sharedPrefHelper.getBoolean("wa_sdk_extend_show_guard", true);
        if (showGuard) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // The fragment may have been detached during the 500 ms delay, and then
                    // getActivity returns null and no dialog is made.
                    if (activity != null) {
                        GuardDialog guardDialog = new GuardDialog(activity, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                sharedPrefHelper.saveBoolean("wa_sdk_extend_show_guard", false);
                            }
                        });
                        guardDialog.show();
                    }
                }
            }, 500);
        }
    }

    private void initPopMenu() {
        mPopMenu = new PopupWindow(getActivity());
        // A background drawable together with focusable lets a touch outside the popup or the back
        // key dismiss it.
        mPopMenu.setBackgroundDrawable(new ColorDrawable());
        mPopMenu.setFocusable(true);

        int layout = getIdentifier("wa_sdk_layout_apw_menu", "layout");
        // The cast requires the menu layout's root view to be a RadioGroup.
        mRgMenu = (RadioGroup) View.inflate(getActivity(), layout, null);
        mRgMenu.setOnCheckedChangeListener(mMenuCheckChangedListener);

        mPopMenu.setContentView(mRgMenu);
        mPopMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showMenu() {
        mPopMenu.showAsDropDown(mIBtnTitleLogo);
    }

    private void hideMenu() {
        mPopMenu.dismiss();
    }

    private RadioGroup.OnCheckedChangeListener mMenuCheckChangedListener
            = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Ids are looked up on every change; an id that matches neither apps nor info keeps
            // mCurrentTab as it was.
            int menuApps = getIdentifier("wa_sdk_rbtn_main_menu_apps", "id");
            int menuInfo = getIdentifier("wa_sdk_rbtn_main_menu_info", "id");
            int menuMore = getIdentifier("wa_sdk_rbtn_main_menu_more", "id");
            if (id == menuApps) {
                mCurrentTab = 0x00;
            } else if (id == menuInfo) {
                mCurrentTab = 0x01;
            } else if (id == menuMore) {

            }
            mFtTabHost.setCurrentTab(mCurrentTab);

            hideMenu();
        }
    };

    private void addTabs(FragmentTabHost tabHost) {
        // The order of these calls fixes the tab indexes 0, 1 and 2 that mCurrentTab refers to.
        tabHost.addTab(tabHost.newTabSpec("apps").setIndicator("apps"), AppsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("information").setIndicator("information"), InfoFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more"), MoreFragment.class, null);
    }

}
