/*
 * Shows the account login form, prefilled with the last user name saved in the
 * "wa_sdk_login_config" preferences. The register and change-password buttons add their own views
 * to the same dialog with this view as their listener, and the login button checks the input and
 * calls WAUserDao.login. On success it saves the user name and has the dialog turn the server
 * message into a WALoginResult. It then either asks for mobile binding or hands the result to this
 * view's listener, while results from child views come back through onViewResult, which removes
 * this form before forwarding.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.usermanager.WAUserDao;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

/**
 * 用户登录
 */
public class WAUserLoginView extends WABaseView implements WABaseView.WAViewResultLisenter {

    private String mExtInfo = null;
    private EditText edUserName = null, edPsw = null;
    private Button btnRegister = null, btnUpdatePsw = null, btnLogin = null;
    /**
     * Same preference file that the register view writes the mobile number to, so a name saved
     * after registering shows up here.
     */
    private WASharedPrefHelper mSharedPrefHelper;
    private WAUserDao userDao = null;

    public WAUserLoginView(WAUserDialog dialog, String extInfo) {
        super(dialog, "wa_sdk_layout_user_login");
        this.mExtInfo = extInfo;
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getDialog().getActivity(), "wa_sdk_login_config");
        userDao = new WAUserDao();
    }

    @Override
    public void initViews() {
        super.initViews();

        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getStringResId("wa_sdk_login"));

        edUserName = (EditText) findViewById(getIdentifier("wa_sdk_et_username", "id"));

        // The empty default leaves the field blank when no name has been saved yet.
        String userName = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", "");
        edUserName.setText(userName);

        edPsw = (EditText) findViewById(getIdentifier("wa_sdk_et_psw", "id"));
        btnRegister = (Button) findViewById(getIdentifier("wa_sdk_btn_register", "id"));
        btnRegister.setOnClickListener(this);
        btnUpdatePsw = (Button) findViewById(getIdentifier("wa_sdk_btn_update_psw", "id"));
        btnUpdatePsw.setOnClickListener(this);
        btnLogin = (Button) findViewById(getIdentifier("wa_sdk_btn_login", "id"));
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        if (v == btnRegister) {
            WAUserRegisterView registerView = new WAUserRegisterView(getDialog());
            registerView.setLisenter(this);
            getDialog().addContentView(registerView);
        } else if (v == btnUpdatePsw) {
            WAUpdatePassWordView updatePswView = new WAUpdatePassWordView(getDialog());
            updatePswView.setLisenter(this);
            getDialog().addContentView(updatePswView);
        } else if (v == btnLogin) {
            String userName = edUserName.getText().toString(), psw = edPsw.getText().toString();

            // Emptiness is checked on trimmed text, but the untrimmed name and password are what
            // get sent and saved: "   " is rejected, while " bob" goes through with its leading
            // space.
            if (StringUtil.isEmpty(userName.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else if (StringUtil.isEmpty(psw.trim())) {
                showShortToast(getStringResId("wa_sdk_password_is_empty"));
            } else {

                // Not cancelable; the callback dismisses it first, whatever the result code.
                showLoadingDialog(getString("wa_sdk_logining"), false, false, null);

                userDao.login(userName, psw, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        dismissLoadingDialog();
                        if (result.getCode() == WACallback.CODE_SUCCESS) {
                            // The name is remembered as soon as the server accepts the login,
                            // before the message is parsed, so it is kept even if parsing then
                            // fails.
                            mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", userName);
                            WALoginResult loginResult = getDialog().getResultData(
                                    "WAUserLoginView",
                                    "WINGA",
                                    result.getMessage());
                            // A null result means the message could not be turned into a login
                            // result; the user sees only the failure toast and stays on this form.
                            if (loginResult == null) {
                                LogUtil.e(WASdkConstants.TAG, "WAUserLoginView--" + getStringResId("wa_sdk_login_faild"));
                                showShortToast(getStringResId("wa_sdk_login_faild"));
                            } else if (!loginResult.isBindMobile()) {
                                // An account without a bound mobile gets the bind prompt; because
                                // this view is its listener, the prompt's outcome arrives in
                                // onViewResult, which removes this form and forwards the result.
                                WAAlertBindMobileView alertBindMobileView = new WAAlertBindMobileView(getDialog(), WAUserDao.ACCOUNT_BIND, loginResult);
                                alertBindMobileView.setLisenter(WAUserLoginView.this);
                                getDialog().addContentView(alertBindMobileView);
                            } else {
                                // Already bound: the result goes straight to this view's listener,
                                // and this form is not removed here.
                                if (viewLisenter != null) {
                                    viewLisenter.onViewResult(WAUserLoginView.this, loginResult);
                                }
                            }
                        } else {
                            showShortToast(result.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewResult(WABaseView baseView, WALoginResult loginResult) {
        // The form is removed first, so the dialog no longer shows it when the parent listener
        // receives the result.
        getDialog().removeContentView(this);
        if (viewLisenter != null) {
            viewLisenter.onViewResult(this, loginResult);
        }
    }

}
