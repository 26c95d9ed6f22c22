/*
 * First step of a password reset: the user enters a mobile number, requests an SMS code and
 * submits it for checking. Requesting a code starts a 60-second countdown driven by a background
 * runnable, a handler and the shared isRun flag. A valid code opens a WASetPassWordView with this
 * page as its listener. When that page reports back, this page removes itself and passes the login
 * result on to its own listener.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.usermanager.WAUserDao;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

/**
 * Update password
 */
public class WAUpdatePassWordView extends WABaseView implements WABaseView.WAViewResultLisenter {

    private EditText etUserName = null;
    private Button btnValidateCode = null;
    private EditText etValidateCode = null;
    private Button btnNext = null;
    private WAUserDao userDao = null;

    public WAUpdatePassWordView(WAUserDialog dialog) {
        super(dialog, "wa_sdk_layout_user_update_password");
        userDao = new WAUserDao();
    }

    @Override
    public void initViews() {
        super.initViews();

        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getIdentifier("wa_sdk_update_psw", "string"));
        etUserName = (EditText) findViewById(getIdentifier("wa_sdk_et_username", "id"));
        btnValidateCode = (Button) findViewById(getIdentifier("wa_sdk_btn_validate_code", "id"));
        btnValidateCode.setOnClickListener(this);
        etValidateCode = (EditText) findViewById(getIdentifier("wa_sdk_et_validate_code", "id"));
        btnNext = (Button) findViewById(getIdentifier("wa_sdk_btn_next", "id"));
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String mobileStr = etUserName.getText().toString();
        if (v == ibtnBack) {
            isRun = false;
            // Stops the countdown and removes the page without telling the listener; super.onClick
            // is not called.
            getDialog().removeContentView(WAUpdatePassWordView.this);
        } else if (v == btnValidateCode) {//send validate code
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else {

                btnValidateCode.setText(String.format(getString("wa_sdk_request_validate_code_need_time"), 60));
                // Disabled before the thread starts, so a second tap cannot start another
                // countdown.
                btnValidateCode.setEnabled(false);
                isRun = true;
                new Thread(new TimeThead()).start();

                // FIND_PASS_WORD marks this as a reset code; the validation and the later update
                // use the same type.
                userDao.requestSMSCode(mobileStr, WAUserDao.FIND_PASS_WORD, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        if (WACallback.CODE_SUCCESS == result.getCode()) {
                            showShortToast(getStringResId("wa_sdk_send_validate_code_success"));
                        } else {
                            showShortToast(result.getMessage());
                            // On failure the countdown stops at once and the button is restored,
                            // so the user can try again.
                            isRun = false;
                            btnValidateCode.setEnabled(true);
                            btnValidateCode.setText(getIdentifier("wa_sdk_request_vaild_code", "string"));
                        }
                    }
                });
            }
        } else if (v == btnNext) {
            final String validateCode = etValidateCode.getText().toString();
            if (StringUtil.isEmpty(mobileStr.trim())) {
                showShortToast(getStringResId("wa_sdk_mobile_is_empty"));
            } else if (StringUtil.isEmpty(validateCode.trim())) {
                showShortToast(getStringResId("wa_sdk_validate_code_is_empty"));
            } else {
                // Blocks input until the validation reply arrives; it is dismissed in both
                // branches below.
                showLoadingDialog("验证验证码...", false, false, null);
                userDao.validateSMSCode(mobileStr, validateCode, WAUserDao.FIND_PASS_WORD, new WAUserDao.WAUserDaoLisenter() {
                    @Override
                    public void onDaoResult(WAResult result) {
                        if (result.getCode() == WACallback.CODE_SUCCESS) {
                            //Enter reset password page
                            WASetPassWordView setPassWordView = new WASetPassWordView(getDialog(), mobileStr, validateCode);
                            setPassWordView.setLisenter(WAUpdatePassWordView.this);
                            getDialog().addContentView(setPassWordView);
                        } else {
                            showShortToast(result.getMessage());
                        }
                        // Dismissed after the next page is added or the error toast is shown.
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onViewResult(WABaseView baseView, WALoginResult loginResult) {
        // Reached when WASetPassWordView succeeds; that page has already removed itself before it
        // calls back.
        getDialog().removeContentView(WAUpdatePassWordView.this);
        if (null != viewLisenter) {
            viewLisenter.onViewResult(WAUpdatePassWordView.this, loginResult);
        }
    }

    private boolean isRun = true;
    /**
     * As on the binding page, messages run on the constructing thread's looper and are ignored
     * once isRun is false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isRun) {
                int time = msg.what;
                btnValidateCode.setText(String.format(getString("wa_sdk_request_validate_code_need_time"), time));
                // Example: 60 ticks about a second apart; at 0 the button can be tapped again.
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

        /**
         * The loop checks isRun only before sleeping, so one more tick may be posted after the
         * flag is cleared; the handler drops it.
         */
        public void run() {
            while (isRun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(WASdkConstants.TAG, "WAUpdatePassWordView--" + LogUtil.getStackTrace(e));
                }
                time--;
                handler.sendEmptyMessage(time);
            }
        }
    }
}
