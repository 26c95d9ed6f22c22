/*
 * Shows a three-second notice that offers to bind a mobile number before the game starts. A
 * background runnable ticks once a second and posts the seconds left to a handler. The handler
 * refreshes the countdown text. At zero it acts as a back press, which reports the stored login
 * result to the listener. Tapping bind instead stops the countdown and pushes a WABindMobileView,
 * whose result is passed through onViewResult to this view's own listener.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;

public class WAAlertBindMobileView extends WABaseView implements WABaseView.WAViewResultLisenter {

    private int mType;
    private TextView tvTime = null;
    private Button btnBind = null;
    private WALoginResult mLoginResult = null;

    public WAAlertBindMobileView(WAUserDialog dialog, int type, WALoginResult loginResult) {
        super(dialog, "wa_sdk_layout_user_alert_bind_mobile");
        // Outside taps are ignored, so the notice ends only through the countdown or the bind
        // button.
        getDialog().setCanceledOnTouchOutside(false);
        mType = type;
        mLoginResult = loginResult;
    }

    @Override
    public void initViews() {
        ibtnBack = (ImageButton) findViewById(getIdentifier("wa_sdk_web_ibtn_back", "id"));
        ibtnBack.setOnClickListener(this);
        // super.initViews is not called, so the title and logo fields stay null here; the hidden
        // back button is reached only through the countdown.
        ibtnBack.setVisibility(View.GONE);
        tvTime = (TextView) findViewById(getIdentifier("wa_sdk_tv_time", "id"));
        tvTime.setText(String.format(getString("wa_sdk_enter_game_need_time"), 3));
        btnBind = (Button) findViewById(getIdentifier("wa_sdk_btn_bind", "id"));
        btnBind.setOnClickListener(this);
        new Thread(new TimeThead()).start();
    }

    @Override
    public void onClick(View v) {
        // Any click clears the shared isRun flag. That ends the ticking loop and makes the handler
        // drop later ticks, so the countdown cannot fire another back press after the user has
        // chosen.
        isRun = false;
        if (v == ibtnBack) {
            if (null != viewLisenter) {
                viewLisenter.onViewResult(this, mLoginResult);
            }
        } else if (v == btnBind) {
            WABindMobileView bindMobileView = new WABindMobileView(getDialog(), mType, mLoginResult);
            bindMobileView.setLisenter(this);
            getDialog().addContentView(bindMobileView);
        }
    }

    @Override
    public void onViewResult(WABaseView baseView, WALoginResult loginResult) {
        if (null != viewLisenter) {
            viewLisenter.onViewResult(this, loginResult);
        }
    }

    private boolean isRun = true;
    /**
     * Created during construction without a Looper argument, so messages are handled on the
     * constructing thread's looper; the widgets are updated there, not on the ticking thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isRun) {
                int time = msg.what;
                // Example: the runnable sends 2, 1, then 0, and only the 0 tick triggers the back
                // path.
                if (time == 0) {
                    onClick(ibtnBack);
                } else {
                    tvTime.setText(String.format(getString("wa_sdk_enter_game_need_time"), time));
                }
            }
            return false;
        }
    });

    private class TimeThead implements Runnable {

        private int time = 3;

        public void run() {
            while (isRun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
                }
                time--;
                handler.sendEmptyMessage(time);
            }
        }
    }
}
