/*
 * Last step of a password reset. It takes the mobile number and the already-checked SMS code from
 * the previous page, asks for the new password twice, and calls WAUserDao.updatePassWord in
 * find-password mode. On success it stores the mobile number as the saved login user name, removes
 * itself, and reports a login result that the dialog builds from the server message.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.usermanager.WAUserDao;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

/**
 * Set or reset password
 */
public class WASetPassWordView extends WABaseView  {

    private EditText etNewPsw = null;
    private EditText etConfirmPsw = null;
    private Button btnConfirm = null;
    private String mobileStr = null;
    private String validateCodeStr = null;
    private WAUserDao userDao = null;
    private WASharedPrefHelper mSharedPrefHelper;

    public WASetPassWordView(WAUserDialog dialog, String mobile, String validateCode) {
        super(dialog, "wa_sdk_layout_user_set_password");
        mobileStr = mobile;
        validateCodeStr = validateCode;
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getDialog().getActivity(), "wa_sdk_login_config");
        userDao = new WAUserDao();
    }

    @Override
    public void initViews() {
        super.initViews();

        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getStringResId("wa_sdk_rest_password"));
        etNewPsw = (EditText) findViewById(getIdentifier("wa_sdk_et_new_psw", "id"));
        etConfirmPsw = (EditText) findViewById(getIdentifier("wa_sdk_et_confirm_psw", "id"));
        btnConfirm = (Button) findViewById(getIdentifier("wa_sdk_btn_confirm", "id"));
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handling removes this page when back is tapped; the confirm branch below is
        // separate.
        super.onClick(v);
        if (v == btnConfirm) {
            String pswStr = etNewPsw.getText().toString();
            String confirmPswStr = etConfirmPsw.getText().toString();
            // Only the new password is checked for blanks; the confirmation must match it exactly,
            // untrimmed, so trailing spaces count.
            if (StringUtil.isEmpty(pswStr.trim())) {
                showShortToast(getStringResId("wa_sdk_new_password_is_empty"));
            } else if (!pswStr.equals(confirmPswStr)) {
                showShortToast(getStringResId("wa_sdk_password_is_diff"));
            } else {
                // Not cancelable, so the user waits for the server reply, which dismisses it.
                showLoadingDialog(getString("wa_sdk_update_password_loading"), false, false, null);

                // The user name is passed as null; the mobile number and the code carried over
                // from validation identify the account.
                userDao.updatePassWord(null, mobileStr, pswStr, validateCodeStr, WAUserDao.FIND_PASS_WORD, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        dismissLoadingDialog();
                        if (WACallback.CODE_SUCCESS == result.getCode()) {
                            // Saved under the key WABindMobileView reads, so a later bind uses
                            // this mobile number as the user name.
                            mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", mobileStr);
                            getDialog().removeContentView(WASetPassWordView.this);
                            WALoginResult loginResult = getDialog().getResultData("WASetPassWordView", "WINGA", result.getMessage());
                            if (null != viewLisenter) {
                                viewLisenter.onViewResult(WASetPassWordView.this, loginResult);
                            }
                        } else {
                            showShortToast(result.getMessage());
                        }
                    }
                });
            }
        }
    }
}
