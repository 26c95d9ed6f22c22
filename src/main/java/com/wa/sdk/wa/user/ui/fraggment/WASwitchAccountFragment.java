/*
 * Shows the login platforms a user can switch to and performs the switch. onCreateView inflates
 * the layout, and initView sizes the list, attaches an AccountAdapter and a click handler, then
 * calls initData. initData fills the list from login types already cached by WASdkLogin, or
 * queries them when none are cached, and keeps only platforms that have a registered user
 * component. Tapping a row shows a loading dialog and calls WAUserProxy.switchAccount with the
 * shared mCallback. On success the WALoginResult is handed back to WAAccountActivity as its result
 * and the activity closes; cancel or error only dismisses the dialog.
 */
package com.wa.sdk.wa.user.ui.fraggment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.adapter.AccountAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 切换账号界面的Fragment
 */
public class WASwitchAccountFragment extends BaseFragment {

    private ProgressBar mPbLoading;
    private AccountAdapter mAdapter;
    /**
     * Maps platform name to component and is filled from the "USR" module in initData.
     * updateLoginTypeData shows a login type only when its platform is a key here.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();
    /**
     * One callback instance is shared by every switchAccount call, and each branch dismisses the
     * loading dialog that switchAccount opened.
     */
    private WACallback<WALoginResult> mCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult result) {
            dismissLoadingDialog();
            Bundle extra = new Bundle();
            // The login result travels under the key wa_sdk_extra_data, so whoever started the
            // account activity reads it from the result Bundle.
            extra.putParcelable("wa_sdk_extra_data", result);
            exitAccountManager(WAAccountManager.RESULT_ACCOUNT_CHANGED, extra);
        }

        @Override
        public void onCancel() {
            dismissLoadingDialog();
        }

        @Override
        public void onError(int code, String msg, WALoginResult result, Throwable throwable) {
            dismissLoadingDialog();
            // Only a toast is shown and the screen stays open, so the user can pick another
            // platform.
            showShortToast(getIdentifier("wa_sdk_switch_account_login_error", "string"));
        }
    };

    public static WASwitchAccountFragment newInstance(Bundle bundle) {
        WASwitchAccountFragment fragment = new WASwitchAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getIdentifier("wa_sdk_fragment_switch_account", "layout"), container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    private void initView(View view) {
        setTitleText();
        ListView lvInfo = (ListView) view.findViewById(getIdentifier("wa_sdk_lv_change_account_list", "id"));
        mPbLoading = (ProgressBar) view.findViewById(getIdentifier("pb_switch_account_loading", "id"));
        // The list width is 14 times the level3 text size, capped to leave a 50px margin. For
        // example, a 40px size gives 560; in a 600px window, 600 <= 610, so the width becomes 550.
        int layoutWidth = getResources().getDimensionPixelSize(getIdentifier("wa_sdk_textSize_level3", "dimen"))
                * 14;
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        if (windowWidth <= layoutWidth + 50) {
            layoutWidth = windowWidth - 50;
        }
        ViewGroup.LayoutParams params = lvInfo.getLayoutParams();
        // The list may not have layout params yet; in that case new ones are built with
        // wrap-content height.
        if (null == params) {
            params = new ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = layoutWidth;
        }
        lvInfo.setLayoutParams(params);
        mAdapter = new AccountAdapter(getActivity());
        lvInfo.setAdapter(mAdapter);
        lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WASdkLoginType loginType = mAdapter.getItem(position);
                if (null != loginType) {
                    String platform = loginType.getPlatform();
                    // Guest rows switch through the WINGA platform, the same key
                    // updateLoginTypeData uses to look up their component.
                    if ("GUEST".equals(platform)) {
                        platform = "WINGA";
                    }
                    switchAccount(platform);
                }
            }
        });
        // This must run after mAdapter is created, because initData adds rows to it.
        initData();
    }

    private void initData() {
        // putAll keeps entries from any earlier call; a platform that appears again overwrites its
        // previous component.
        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (mAdapter != null) {
            Collection<WASdkLoginType> loginTypes = WASdkLogin.getInstance().getLoginTypeData();
            if (loginTypes != null && !loginTypes.isEmpty()) {
                updateLoginTypeData(loginTypes);
            } else if (mAdapter.isEmpty()){
                mPbLoading.setVisibility(View.VISIBLE);
                WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                        // getData() may return null, which updateLoginTypeData ignores, leaving
                        // the list empty.
                        updateLoginTypeData(result.getData());
                        mPbLoading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onCancel() {
                        mPbLoading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(int code, String msg, WASdkLoginTypeResult data, Throwable throwable) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                mPbLoading.setVisibility(View.GONE);
            }
        }
    }

    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes != null) {
            for (WASdkLoginType loginType : loginTypes) {
                String platform = loginType.getPlatform();
                // GUEST is checked against the component map under the WINGA key, so guest rows
                // need a WINGA component to appear.
                if ("WINGA".equals(platform) || "GUEST".equals(platform)) {
                    // 仅在登录流程类型为1时显示WINGA账号
                    if (WAConstants.LOGIN_FLOW_TYPE_DEFAULT != WASdkProperties.getInstance().getLoginFlowType()) {
                        continue;
                    } else {
                        platform = "WINGA";
                    }
                }
                if (mSupportedComponent.containsKey(platform)) {
                    // Each kept type is added without refreshing the list, and the single
                    // notifyDataSetChanged after the loop redraws it once.
                    mAdapter.add(loginType, false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setTitleText() {
        Activity activity = getActivity();
        // The title is set only when the host is a WAAccountActivity; any other host is left
        // unchanged.
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(
                    getIdentifier("wa_sdk_switch_account","string"));
        }
    }

    private void switchAccount(String platform) {
        // The cancel listener does nothing, so dismissing the dialog does not stop the switch
        // request, whose result still reaches mCallback.
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        WAUserProxy.switchAccount(getActivity(), platform, mCallback);
    }

    private void exitAccountManager(int resultCode, Bundle data) {
        Activity activity = getActivity();
        // The result is set and the screen closed only inside WAAccountActivity; under another
        // host the login result goes nowhere.
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(resultCode, data);
            ((WAAccountActivity) activity).exit();
        }
    }
}
