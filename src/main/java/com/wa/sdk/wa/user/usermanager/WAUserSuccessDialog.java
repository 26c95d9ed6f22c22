/*
 * Shows a welcome-back message after a successful login and closes itself after about six seconds.
 * onCreate fills in the text, sizes the window and starts a background TimeRunnable that ticks
 * once a second. From the sixth tick on, it posts to handler, whose callback dismisses the dialog
 * on the thread that built it. dismiss clears isRun to end the timer and disables the orientation
 * listener.
 */
package com.wa.sdk.wa.user.usermanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;

public class WAUserSuccessDialog extends Dialog {

    private Activity mActivity = null;
    private WALoginResult mLoginResult = null;

    private TextView tv = null;
    private boolean isRun = false;
    /**
     * Created with the dialog, so its callback runs on the constructing thread's looper. Every
     * message, whatever its content, dismisses the dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WAUserSuccessDialog.this.dismiss();
            return false;
        }
    });

    private int mOrientation;

    private OrientationEventListener orientationEventListener = null;

    private WASharedPrefHelper mSharedPrefHelper;

    public WAUserSuccessDialog(Activity activity, WALoginResult loginResult) {
        super(activity, getIdentifier(activity, "WASdkUserLoginSuccessDialogTheme", "style"));
        mActivity = activity;
        mLoginResult = loginResult;
        mSharedPrefHelper = WASharedPrefHelper.newInstance(mActivity, "wa_sdk_login_config");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIdentifier(mActivity, "wa_sdk_layout_user_login_success", "layout"));
        tv = (TextView) findViewById(getIdentifier(mActivity, "tv", "id"));
        // Falls back to the login result's user id when no user name is cached.
        String userName = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", mLoginResult.getUserId());
        // The string resource is a format pattern with one slot for the name.
        tv.setText(String.format(getString("wa_sdk_welecome_back"), userName));

        setDialogOrientationWidth(mActivity.getResources().getConfiguration().orientation);
        orientationEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int i) {

                if(mOrientation != mActivity.getResources().getConfiguration().orientation){
                    setDialogOrientationWidth(mActivity.getResources().getConfiguration().orientation);
                }
            }
        };
        orientationEventListener.enable();
        isRun = true;
        new Thread(new TimeRunnable()).start();
    }
    /**
     * Portrait uses four fifths of the display width and other orientations two thirds. For
     * example, 1080 px gives 864 px and 2400 px gives 1600 px. The window is pinned to the top.
     */
    public void setDialogOrientationWidth(int orientation) {
        this.mOrientation = orientation;
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            lp.width = width - width/5;
        }else{
            lp.width = width - width/3;
        }

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;

        getWindow().setAttributes(lp);
    }

    private class TimeRunnable implements Runnable{

        /**
         * Seconds elapsed since the timer started.
         */
        int time = 0;

        @Override
        public void run() {
            while ( isRun ){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(WASdkConstants.TAG, "WAUserSuccessDialog--"+LogUtil.getStackTrace(e));
                }
                time++;
                // From the sixth second until dismiss clears isRun, each tick posts another
                // dismiss message.
                if(time >= 6 && isRun){
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Clearing isRun lets the timer thread end after its current sleep and stops further
        // dismiss messages. The orientation listener is disabled with it.
        isRun = false;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.dismiss();

    }

    private static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    protected  String getString(String name){
        return mActivity.getResources().getString(getIdentifier(mActivity, name, "string"));
    }

}
