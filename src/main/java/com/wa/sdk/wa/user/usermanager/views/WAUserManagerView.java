/*
 * Builds the login-method menu and starts whichever login the user picks. start() loads the
 * available login types, from a static cache when it holds entries and otherwise through
 * WASdkLogin.queryLoginType. initDatas then turns each supported type into a button tagged with
 * its platform name. onClick dispatches on that tag: "WINGA" opens the account login form, "GUEST"
 * runs a visitor login through WAUserDao, and "WECHAT" logs in through the WeChat user component.
 * Successful logins reach this view's listener either directly or after a child view reports back
 * through onViewResult.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.usermanager.WAUserDao;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 */
public class WAUserManagerView extends WABaseView implements WABaseView.WAViewResultLisenter {

    /**
     * Static, so the list fetched by the first menu is reused by every later instance in the
     * process, and it is replaced only while null or empty. initDatas renames entries in place, so
     * the cache holds the renamed platforms.
     */
    private static Collection<WASdkLoginType> cachedLoginType = null;

    private String mExtInfo = null;
    private Button btnLogin = null, btnRegister = null, btnVisitor = null, btnWX = null;
    private WASharedPrefHelper mSharedPrefHelper = null;

    public WAUserManagerView(WAUserDialog dialog, String extInfo) {
        super(dialog, "wa_sdk_layout_user_manager");
        // Lets the user cancel the dialog by touching outside it while this menu is shown.
        dialog.setCanceledOnTouchOutside(true);
        this.mExtInfo = extInfo;
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getDialog().getActivity(), "wa_sdk_login_config");
    }

    @Override
    public void initViews() {
        super.initViews();

        tvTitle.setText(getStringResId("wa_sdk_login_method"));
        // On this screen the logo takes the place of the title, whose text is set but hidden.
        ivLogo.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        loadLoginTypes();
    }

    private void initDatas(Collection<WASdkLoginType> loginType) {
        if (loginType != null) {
            // Buttons go into the dialog's "ll_content" container, which is cleared first so that
            // a second call does not duplicate them.
            LinearLayout llowner = (LinearLayout) getDialog().findViewById(getIdentifier("ll_content", "id"));
            llowner.removeAllViews();

            // Captions by platform; a platform that is not in this map gets a null caption.
            Map<String, String> platformTiles = new HashMap<>();
            platformTiles.put("WINGA", getString("wa_sdk_login"));
            platformTiles.put("GUEST", getString("wa_sdk_visitor_login"));
            platformTiles.put("WECHAT", getString("wa_sdk_visitor_wx"));

            String platform;
            Button button;
            LayoutInflater layoutInflater = LayoutInflater.from(getDialog().getActivity());
            for (WASdkLoginType type : loginType) {
                platform = type.getPlatform();
                // The server name "ACCOUNT" is rewritten to "WINGA" on the type object itself, so
                // the button tag matches onClick's "WINGA" branch and the cached entry keeps the
                // new name.
                if ("ACCOUNT".equals(platform)) {
                    platform = "WINGA";
                    type.setPlatform(platform);
                }

                // GUEST is always offered, and any other platform only when its "USR" component is
                // supported; for example, a "WECHAT" entry is dropped when that component is not
                // available.
                if ("GUEST".equals(platform)
                        || WASdkProperties.getInstance().isComponentSupported(platform, "USR")) {
                    // Inflated with no parent, so the button has no layout params until it is
                    // added.
                    button = (Button) layoutInflater.inflate(getIdentifier("wa_sdk_layout_user_manager_item", "layout"), null);
                    button.setTag(type.getPlatform());
                    button.setText(platformTiles.get(type.getPlatform()));
                    button.setOnClickListener(this);
                    // addView gives the button LinearLayout's default params, so the margin cast
                    // on the next statement only works after this call; it puts 20 px below each
                    // button.
                    llowner.addView(button);
                    ((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(0, 0, 0, 20);
                }
            }
        }
    }

    private void loadLoginTypes() {

        showLoadingDialog(getString("wa_sdk_load_login_method"), false, false, null);

        // A cache hit skips the network call; the loading dialog is shown and dismissed at once.
        if (cachedLoginType != null && !cachedLoginType.isEmpty()) {
            dismissLoadingDialog();
            initDatas(cachedLoginType);
        } else {
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {

                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult obj) {
                    dismissLoadingDialog();
                    // Whatever getData returns is cached; a null or empty list builds no buttons
                    // and makes the next menu query again.
                    cachedLoginType = obj.getData();
                    initDatas(cachedLoginType);
                }

                // On cancel or error the loading dialog just closes: nothing is cached, no buttons
                // are built, and the menu stays empty.
                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult obj, Throwable e) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onClick(final View v) {
        // Tags come from initDatas; "WINGA" opens the account login form and passes on the same
        // extra info.
        if (v == btnLogin || "WINGA".equals(v.getTag())) {
            WAUserLoginView userLoginView = new WAUserLoginView(getDialog(), mExtInfo);
            userLoginView.setLisenter(this);
            getDialog().addContentView(userLoginView);
        } else if (v == btnRegister) {
            WAUserRegisterView registerView = new WAUserRegisterView(getDialog());
            registerView.setLisenter(this);
            getDialog().addContentView(registerView);
        } else if (v == btnVisitor || "GUEST".equals(v.getTag())) {
            showLoadingDialog(getString("wa_sdk_logining"), false, false, null);
            WAUserDao userDao = new WAUserDao();
            // Visitor login of type "GUEST" with the other arguments null.
            userDao.visitorLogin("GUEST", null, null, null, new WAUserDao.WAUserDaoLisenter() {
                @Override
                public void onDaoResult(WAResult result) {
                    dismissLoadingDialog();
                    if (result.getCode() == WACallback.CODE_SUCCESS) {
                        WALoginResult loginResult = getDialog().getResultData(
                                "WAUserManagerView",
                                "GUEST",
                                result.getMessage());
                        // Null means the server message could not be parsed into a login result,
                        // so the menu stays open.
                        if (loginResult == null) {
                            LogUtil.e(WASdkConstants.TAG, "WAUserManagerView--" + getStringResId("wa_sdk_login_faild"));
                            showShortToast(getStringResId("wa_sdk_login_faild"));
                        } else {
                            // Once a guest session starts, null is written over the remembered
                            // account name.
                            mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", null);
                            if (!loginResult.isBindMobile()) {
                                // A guest without a bound mobile gets the bind prompt with
                                // VISITOR_BIND; the menu stays beneath it and forwards the
                                // prompt's result through onViewResult.
                                WAAlertBindMobileView alertBindMobileView = new WAAlertBindMobileView(getDialog(), WAUserDao.VISITOR_BIND, loginResult);
                                alertBindMobileView.setLisenter(WAUserManagerView.this);
                                getDialog().addContentView(alertBindMobileView);
                            } else {
                                // A bound guest makes the menu remove itself and report straight
                                // to its listener.
                                getDialog().removeContentView(WAUserManagerView.this);
                                if (viewLisenter != null) {
                                    viewLisenter.onViewResult(WAUserManagerView.this, loginResult);
                                }
                            }
                        }
                    } else {
                        showShortToast(result.getMessage());
                    }
                }
            });
        } else if (v == btnWX || "WECHAT".equals(v.getTag())) {
            showLoadingDialog(getString("wa_sdk_logining"), false, false, null);
            WAIUser waUser = WAComponentFactory.createComponent("WECHAT", "USR");
            // When the factory returns no WeChat component, no login call is made.
            if (waUser != null) {
                // The false flag and mExtInfo are passed to the component's login as given.
                waUser.login(getDialog().getActivity(), false, new WACallback<WALoginResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WALoginResult result) {
                        dismissLoadingDialog();
                        // As on the guest path, null replaces the remembered name, and the menu
                        // removes itself before reporting.
                        mSharedPrefHelper.saveString(
                                "wa_sdk_login_wa_sdk_user_name",
                                null);
                        getDialog().removeContentView(WAUserManagerView.this);
                        if (viewLisenter != null) {
                            viewLisenter.onViewResult(WAUserManagerView.this, result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only dismiss the loading dialog and show a toast,
                        // leaving the menu up for another choice.
                        dismissLoadingDialog();
                        showShortToast(getStringResId("wa_sdk_login_cancel"));
                    }

                    @Override
                    public void onError(int code, String msg, WALoginResult obj, Throwable e) {
                        dismissLoadingDialog();
                        showShortToast(msg);
                    }
                }, mExtInfo);

            }
        }
    }

    @Override
    public void onViewResult(WABaseView baseView, WALoginResult loginResult) {
        // Unlike the success paths in onClick, this does not remove the menu; it only forwards
        // results from the views it opened.
        if (viewLisenter != null) {
            viewLisenter.onViewResult(this, loginResult);
        }
    }

    /**
     * Opens the bind prompt for the given bind type, with this menu receiving its result.
     */
    private void bindMobile(int type, WALoginResult loginResult) {
        WAAlertBindMobileView alertBindMobileView = new WAAlertBindMobileView(getDialog(), type, loginResult);
        alertBindMobileView.setLisenter(this);
        getDialog().addContentView(alertBindMobileView);
    }

}
