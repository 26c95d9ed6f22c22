/*
 * Collects a mobile number, an SMS code and, for visitor binding, a password, then asks WAUserDao
 * to bind the number to the current account. Requesting a code starts a 60-second countdown: a
 * background runnable posts the seconds left to a handler, which relabels the code button and
 * finally enables it again. A failed request stops the countdown early through the shared isRun
 * flag. A successful bind removes this page and reports the login result given at construction;
 * back reports null instead.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.os.Handler;
import android.os.Message;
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

public class WABindMobileView extends WABaseView {

    private EditText etUserName = null;
    private Button btnValidateCode = null;
    private EditText etValidateCode = null;
    private EditText etPsw = null;
    private Button btnOk = null;
    /**
     * Picks the binding mode: ACCOUNT_BIND hides the password and does not check it, while
     * VISITOR_BIND requires it. The same value is sent with both server calls.
     */
    private int mType = WAUserDao.VISITOR_BIND;
    private WALoginResult mLoginResult = null;
    private WAUserDao userDao = null;
    private WASharedPrefHelper mSharedPrefHelper;

    public WABindMobileView(WAUserDialog dialog, int type, WALoginResult loginResult) {
        super(dialog, "wa_sdk_layout_user_bind_mobile");
        mType = type;
        mLoginResult = loginResult;
        // Same preference file that WASetPassWordView writes the login user name into.
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getDialog().getActivity(), "wa_sdk_login_config");
        userDao = new WAUserDao();
    }

    @Override
    public void initViews() {
        super.initViews();
        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getIdentifier("wa_sdk_mobile_bind", "string"));
        etUserName = (EditText) findViewById(getIdentifier("wa_sdk_et_username", "id"));
        btnValidateCode = (Button) findViewById(getIdentifier("wa_sdk_btn_validate_code", "id"));
        btnValidateCode.setOnClickListener(WABindMobileView.this);
        etValidateCode = (EditText) findViewById(getIdentifier("wa_sdk_et_validate_code", "id"));
        etPsw = (EditText) findViewById(getIdentifier("wa_sdk_et_psw", "id"));
        if (mType == WAUserDao.ACCOUNT_BIND) {
            findViewById(getIdentifier("wa_sdk_tv_psw", "id")).setVisibility(View.GONE);
            etPsw.setVisibility(View.GONE);
        }
        btnOk = (Button) findViewById(getIdentifier("wa_sdk_btn_ok", "id"));
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, back included, so initViews must have bound the field first.
        final String mobileStr = etUserName.getText().toString();
        if (v == ibtnBack) {
            // Stops a running countdown. This override does not call super, so the page is not
            // removed here; the listener decides what to do with the null result.
            isRun = false;
            if (null != viewLisenter) {
                viewLisenter.onViewResult(WABindMobileView.this, null);
            }
        } else if (v == btnValidateCode) {//发送验证码
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else {
                // The button is disabled first, so repeated taps cannot start a second countdown
                // thread while one is running.
                btnValidateCode.setText(String.format(getString("wa_sdk_request_validate_code_need_time"), 60));
                btnValidateCode.setEnabled(false);
                isRun = true;
                new Thread(new TimeThead()).start();

                userDao.requestSMSCode(mobileStr, mType, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        if (WACallback.CODE_SUCCESS == result.getCode()) {
                            showShortToast(getStringResId("wa_sdk_send_validate_code_success"));
                        } else {
                            showShortToast(result.getMessage());
                            // Clearing isRun ends the ticking loop, and the handler ignores any
                            // tick already posted, so the restored label is not overwritten.
                            isRun = false;
                            btnValidateCode.setEnabled(true);
                            btnValidateCode.setText(getIdentifier("wa_sdk_request_vaild_code", "string"));
                        }
                    }
                });

            }
        } else if (v == btnOk) {
            String validateCode = etValidateCode.getText().toString();
            String pswStr = etPsw.getText().toString();
            if (mType == WAUserDao.VISITOR_BIND) {
                pswStr = etPsw.getText().toString();
            }
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else if (StringUtil.isEmpty(validateCode.trim())) {
                showShortToast(getStringResId("wa_sdk_validate_code_is_empty"));
            } else if (mType == WAUserDao.VISITOR_BIND && StringUtil.isEmpty(pswStr.trim())) {
                showShortToast(getStringResId("wa_sdk_password_is_empty"));
            } else {
                // Falls back to an empty string when no login user name has been saved.
                String userName = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", "");
                userDao.bindMobile(userName, mobileStr, pswStr, validateCode, mType, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        if (WACallback.CODE_SUCCESS == result.getCode()) {
                            // The page is removed before the listener runs, so the listener sees
                            // it already gone.
                            getDialog().removeContentView(WABindMobileView.this);
                            if (null != viewLisenter) {
                                viewLisenter.onViewResult(WABindMobileView.this, mLoginResult);
                            }
                        } else {
                            showShortToast(getStringResId("wa_sdk_bind_faild"));
                        }
                    }
                });
            }
        }
    }

    private boolean isRun = true;
    /**
     * Bound at construction to that thread's looper, so the button is updated there, not on the
     * ticking thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isRun) {
                int time = msg.what;
                btnValidateCode.setText(String.format(getString("wa_sdk_request_validate_code_need_time"), time));
                // Example: ticks run from 59 down to 0 about a second apart; at 0 the flag is
                // cleared and the button returns to its request label.
                if (0 == time) {
                    isRun = false;
                    btnValidateCode.setEnabled(true);
                    btnValidateCode.setText(getIdentifier("wa_sdk_request_vaild_code", "string"));
                }
            }
            return false;
        }
    });

    private class TimeThead implements Runnable {

        private int time = 60;

        public void run() {
            while (isRun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(WASdkConstants.TAG, "WABindMobileView--" + LogUtil.getStackTrace(e));
                }
                time--;
                handler.sendEmptyMessage(time);
            }
        }
    }
}
