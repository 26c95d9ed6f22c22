/*
 * Hosts the account management screens as fragments inside a full-screen window, starting with a
 * WAAccountManagerFragment root. Resources are looked up by name at run time. The title bar's back
 * button and the system back key both go through popBack. Activity results go to WACommonProxy
 * first.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.ui.fraggment.WAAccountManagerFragment;
import com.wa.sdk.wa.widget.TitleBar;

/**
 * Wa sdk account activity
 */
public class WAAccountActivity extends BaseActivity {

    /**
     * These stay 0 until initAnimations runs at the end of onCreate.
     */
    private int             mInFromLeftAnim = 0;
    private int             mInFromRightAnim = 0;
    private int             mOutToLeftAnim = 0;
    private int             mOutToRightAnim = 0;
    private TitleBar        mTitlebar;
    private FrameLayout     mContainer;
    private boolean         mReloadBoundAccounts  = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getIdentifier("wa_sdk_activity_account", "layout"));
        initView();

        // full screen !
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // MATCH_PARENT in both directions makes the window fill the screen whatever size the theme
        // gives it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // The root fragment is added without animation, and this happens after initView has set
        // mContainerId.
        addFragmentToStack(WAAccountManagerFragment.newInstance(null));

        initAnimations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that WACommonProxy does not handle reach the default handling.
        if(!WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        popBack();
    }

    @Override
    public void exit() {
        // The activity closes with only the slide-out-to-right animation and no enter animation.
        finish();
        overridePendingTransition(0, mOutToRightAnim);
    }

    public void setResult(int resultCode, Bundle data) {
        Intent intent = new Intent();
        // With a null bundle the result still carries an empty Intent.
        if(data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
    }

    public void addFragmentToStackWithAnimation(Fragment ft) {
        // A pushed fragment enters from the right while the old one leaves to the left, and the
        // last two ids reverse this when the stack is popped.
        super.addFragmentToStackWithAnimation(ft, mInFromRightAnim, mOutToLeftAnim, mInFromLeftAnim, mOutToRightAnim);
    }

    public void setTitleText(int resId) {
        if(mTitlebar != null) {
            mTitlebar.setTitleText(resId);
        }
    }

    private void initView() {
        // mContainerId, inherited from BaseActivity, is assigned here before onCreate adds the
        // first fragment.
        mContainerId = getIdentifier("wa_sdk_fl_account_container", "id");
        mTitlebar = ((TitleBar) findViewById(getIdentifier("wa_sdk_tb_account", "id")));
        mContainer = ((FrameLayout) findViewById(getIdentifier("wa_sdk_fl_account_container", "id")));
        mTitlebar.setLeftButton(getIdentifier("wa_sdk_ic_title_back", "drawable"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBack();
            }
        });
        mTitlebar.setTitleTextColor(getIdentifier("wa_sdk_color_white", "color"));

    }

    private void initAnimations() {
        mInFromLeftAnim = getIdentifier("wa_sdk_anim_in_from_left", "anim");
        mInFromRightAnim = getIdentifier("wa_sdk_anim_in_from_right", "anim");
        mOutToLeftAnim = getIdentifier("wa_sdk_anim_out_to_left", "anim");
        mOutToRightAnim = getIdentifier("wa_sdk_anim_out_to_right", "anim");
    }
}
