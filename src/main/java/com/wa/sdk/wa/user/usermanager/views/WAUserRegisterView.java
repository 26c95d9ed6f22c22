/*
 * Registers an account with a mobile number, an SMS code and a password. Requesting a code starts
 * a 60-second countdown: a TimeThead worker counts down once per second and posts each value to
 * handler, which updates the button label and re-enables the button at 0. The shared isRun flag
 * stops both the worker loop and the label updates. Register calls WAUserDao.register; on success
 * it saves the mobile number as the remembered user name, removes this view and passes the parsed
 * result to the listener.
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

/**
 * 用户注册
 */
public class WAUserRegisterView extends WABaseView implements WABaseView.WAViewResultLisenter {

    /**
     * Built without a Looper argument, so it delivers messages on the thread that constructed the
     * view, which is where the label changes run.
     */
    private Handler handler;
    private EditText etUserName = null, etValidateCode = null, etPsw = null;
    private Button btnValidateCode = null, btnRegister = null;
    private WAUserDao userDao = null;
    /**
     * Shared by the click handlers, handler and the worker: false ends the worker's loop and makes
     * handler ignore late messages.
     */
    private boolean isRun = true;
    private WASharedPrefHelper mSharedPrefHelper;

    public WAUserRegisterView(WAUserDialog dialog) {
        super(dialog, "wa_sdk_layout_user_register");

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isRun) {
                    // msg.what carries the seconds left, e.g. 59 one second after the request,
                    // down to 0.
                    int time = msg.what;
                    btnValidateCode.setText(String.format(getString("wa_sdk_request_validate_code_need_time"), time));
                    // At 0 the countdown ends: clearing isRun lets the worker leave its loop, and
                    // the button is usable again with its original label.
                    if (time == 0) {
                        isRun = false;
                        btnValidateCode.setEnabled(true);
                        btnValidateCode.setText(getIdentifier("wa_sdk_request_vaild_code", "string"));
                    }
                }
                // Returning false lets Handler's own handleMessage run as well.
                return false;
            }
        });
        mSharedPrefHelper = WASharedPrefHelper.newInstance(getDialog().getActivity(), "wa_sdk_login_config");
        userDao = new WAUserDao();
    }

    @Override
    public void initViews() {
        super.initViews();

        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getStringResId("wa_sdk_mobile_register"));

        etUserName = (EditText) findViewById(getIdentifier("wa_sdk_et_username", "id"));
        btnValidateCode = (Button) findViewById(getIdentifier("wa_sdk_btn_validate_code", "id"));
        btnValidateCode.setOnClickListener(this);
        etValidateCode = (EditText) findViewById(getIdentifier("wa_sdk_et_validate_code", "id"));
        etPsw = (EditText) findViewById(getIdentifier("wa_sdk_et_psw", "id"));
        btnRegister = (Button) findViewById(getIdentifier("wa_sdk_btn_register", "id"));
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before dispatch because both the code request and the register branch need the
        // mobile number.
        final String mobileStr = etUserName.getText().toString();
        // The countdown is stopped before the view is removed, so the worker ends its loop.
        if (v == ibtnBack) {
            isRun = false;
            getDialog().removeContentView(this);
        } else if (v == btnValidateCode) {
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else {
                // The label shows 60 at once; the worker's first message, one second later, shows
                // 59.
                btnValidateCode.setText(String.format(
                        getString("wa_sdk_request_validate_code_need_time"),
                        60));
                btnValidateCode.setEnabled(false);
                // Each request starts a new TimeThead whose count begins again at 60.
                isRun = true;
                new Thread(new TimeThead()).start();

                userDao.requestSMSCode(mobileStr, WAUserDao.REGISTER, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        if (result.getCode() == WACallback.CODE_SUCCESS) {
                            showShortToast(getStringResId("wa_sdk_send_validate_code_success"));
                        } else {
                            showShortToast(result.getMessage());
                            // On failure the countdown stops and the button resets at once so the
                            // user can ask again; handler then ignores any message still on its
                            // way.
                            isRun = false;
                            btnValidateCode.setEnabled(true);
                            btnValidateCode.setText(getIdentifier("wa_sdk_request_vaild_code", "string"));
                        }
                    }
                });

            }
        } else if (v == btnRegister) {
            final String validateCode = etValidateCode.getText().toString();
            final String pswStr = etPsw.getText().toString();

            // Checks run in order (mobile, code, password) on trimmed text, while the untrimmed
            // text is what gets sent.
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else if (StringUtil.isEmpty(validateCode.trim())) {
                showShortToast(getStringResId("wa_sdk_validate_code_is_empty"));
            } else if (StringUtil.isEmpty(pswStr.trim())) {
                showShortToast(getStringResId("wa_sdk_password_is_empty"));
            } else {
                showLoadingDialog(getString("wa_sdk_registering"), false, false, null);

                userDao.register(mobileStr, pswStr, validateCode, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        dismissLoadingDialog();
                        if (result.getCode() == WACallback.CODE_SUCCESS) {
                            // The mobile number becomes the remembered user name that
                            // WAUserLoginView prefills.
                            mSharedPrefHelper.saveString(
                                    "wa_sdk_login_wa_sdk_user_name",
                                    mobileStr);
                            // The view is removed before the message is parsed; the listener gets
                            // whatever getResultData returns for "WINGA".
                            getDialog().removeContentView(WAUserRegisterView.this);
                            WALoginResult loginResult = getDialog().getResultData(
                                    "WAUserRegisterView",
                                    "WINGA",
                                    result.getMessage());
                            if (viewLisenter != null) {
                                viewLisenter.onViewResult(WAUserRegisterView.this, loginResult);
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
        // Removes this view, then forwards the result to this view's listener.
        getDialog().removeContentView(this);
        if (viewLisenter != null) {
            viewLisenter.onViewResult(this, loginResult);
        }
    }

    private class TimeThead implements Runnable {

        /**
         * Held per instance, so each new countdown starts from 60.
         */
        private int time = 60;

        @Override
        public void run() {
            // It sleeps before each send, so messages arrive about a second apart; an interrupt is
            // logged and the count still drops. isRun is checked only before sleeping, so one more
            // message may follow after it is cleared, and handler drops it.
            while (isRun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(WASdkConstants.TAG, "WAUserRegisterView--" + LogUtil.getStackTrace(e));
                }
                handler.sendEmptyMessage(--time);
            }
        }
    }
}
