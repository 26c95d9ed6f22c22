/*
 * Hosts the account login UI in one dialog whose screens are kept in baseViews as a stack:
 * addContentView pushes and shows a view, and removeContentView pops it and shows the one beneath.
 * onCreate either runs a fast login with a cached WA token or pushes a WAUserManagerView. Views
 * report back through onViewResult. On success it tracks a login event, starts the web pay
 * reporter, calls onSuccess and replaces this dialog with a WAUserSuccessDialog. dismiss reports
 * onCancel unless isOk records a success, and does nothing while isLoading is set.
 */
package com.wa.sdk.wa.user.usermanager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.pay.WAWebPayReporter;
import com.wa.sdk.wa.user.usermanager.views.WAAlertBindMobileView;
import com.wa.sdk.wa.user.usermanager.views.WABaseView;
import com.wa.sdk.wa.user.usermanager.views.WAUserManagerView;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 用户管理页面
 */
public class WAUserDialog extends Dialog implements WABaseView.WAViewResultLisenter {

    /**
     * Supplies resources, the input method service, the Application for lifecycle callbacks and
     * the context for the loading and success dialogs.
     */
    private Activity mActivity = null;
    /**
     * May be null; each use is guarded, and with no callback a successful result neither tracks
     * nor closes the dialog.
     */
    private WACallback<WALoginResult> mCallback = null;
    /**
     * Fast login is tried only when this is true, a "WINGA" platform is cached and the login flow
     * type is rebind.
     */
    private boolean mEnableCache = false;
    private String mExtInfo = null;

    private InputMethodManager inputMethodManager = null;
    /**
     * The last element is the view on screen. A view is pushed only the first time it is shown.
     * dismiss empties the list.
     */
    private ArrayList<WABaseView> baseViews = null;
    /**
     * Set by onViewResult right before it dismisses on success, so dismiss skips onCancel; dismiss
     * resets it.
     */
    private boolean isOk = false;

    private WASharedPrefHelper mSharedPrefHelper;

    /**
     * Last orientation passed to setDialogOrientationWidth; the orientation listener compares
     * against it so the width is reapplied only on a real change.
     */
    private int mOrientation;

    private LoadingDialog mLoadingDialog = null;

    private OrientationEventListener orientationEventListener = null;

    public WAUserDialog(Activity activity, boolean enableCache, String ext, WACallback<WALoginResult> callback) {
        // The theme is looked up by name at runtime in the app's own package.
        super(activity, getIdentifier(activity, "WASdkUserManagerDialogTheme", "style"));
        mActivity = activity;
        mEnableCache = enableCache;
        mCallback = callback;
        mExtInfo = ext;
        mSharedPrefHelper = WASharedPrefHelper.newInstance(mActivity, "wa_sdk_login_config");

        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        baseViews = new ArrayList<WABaseView>();


        // Registered on the Application, so resumes of any activity reach it, not only mActivity;
        // dismiss unregisters it.
        activityLifecycleCallbacks = new ActivityLifecycleCallbacks();
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String cachedType = mSharedPrefHelper.getString("wa_sdk_login_platform", "");

        if("WINGA".equals(cachedType)
                && mEnableCache
                && WASdkProperties.getInstance().getLoginFlowType() == WAConstants.LOGIN_FLOW_TYPE_REBIND){
            fastLogin();
        }else{
            showView();
        }
        // The width is applied again only when the configuration orientation differs from the last
        // value stored by setDialogOrientationWidth(). The listener is disabled when the dialog
        // closes.
        orientationEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int i) {

                if(mOrientation != mActivity.getResources().getConfiguration().orientation){
                    setDialogOrientationWidth(mActivity.getResources().getConfiguration().orientation);
                }
            }
        };
        orientationEventListener.enable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request runs, super.onKeyDown is skipped, so the back press does not start
        // Dialog's back handling and the dialog stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && isLoading){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pushes a new WAUserManagerView on top of the stack and sizes the window for the current
     * orientation.
     */
    private void showView() {

        WAUserManagerView userManagerView = new WAUserManagerView(this, mExtInfo);
        userManagerView.setLisenter(this);
        addContentView(userManagerView);
        userManagerView.start();
        setDialogOrientationWidth(mActivity.getResources().getConfiguration().orientation);
    }

    /**
     * Portrait uses the full width; any other orientation uses four fifths of the display. For
     * example, 2400 px wide gives 2400 - 480 = 1920 px. The height wraps the content and the
     * window is centred.
     */
    public void setDialogOrientationWidth(int orientation) {
        this.mOrientation = orientation;
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }else{
            lp.width = width - width/5;
        }

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        getWindow().setAttributes(lp);
    }

    public void addContentView(WABaseView baseView){

        // Hides the keyboard of the view now on top before it is replaced.
        if(baseViews.size() > 0 ){
            inputMethodManager.hideSoftInputFromWindow(baseViews.get(baseViews.size() - 1).getContentView().getWindowToken(), 0);
        }
        // A view without a content view is new: it is pushed, inflated from its layout id and
        // shown, then initialised and started. A view that already has one is only shown again,
        // which is how removeContentView returns to the previous screen.
        if(baseView.getContentView() == null){
            baseViews.add(baseView);
            View view = LayoutInflater.from(mActivity).inflate(baseView.getLayoutResId(), null);
            setContentView(view);
            baseView.initViews();
            baseView.setContentView(view);
            baseView.start();
        }else{
            setContentView(baseView.getContentView());
        }
    }


    /**
     * The keyboard is hidden in every case, but the view is popped only when more than one is
     * stacked, so the root view always stays. remove takes the first matching entry.
     */
    public void removeContentView(WABaseView baseView){
        inputMethodManager.hideSoftInputFromWindow(baseView.getContentView().getWindowToken(), 0);
        if(baseViews.size() > 1){
            baseViews.remove(baseView);
            addContentView(baseViews.get(baseViews.size() - 1));
        }

    }

    public Activity getActivity() {
        return mActivity;
    }

    private class ActivityLifecycleCallbacks implements  Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        /**
         * The top of baseViews closes its loading dialog. During fast login no view is pushed
         * yet, so there is none to close.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            if(baseViews.size() > 0){
                baseViews.get(baseViews.size() - 1).dismissLoadingDialog();
            }
            // Any activity resume closes the dialog through dismiss, which reports onCancel unless
            // a login succeeded.
            WAUserDialog.this.dismiss();

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * True while fastLogin's request is outstanding; it blocks both the back key and dismiss. It
     * is public through setLoading, so views can set it too.
     */
    private boolean isLoading = false;

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void dismiss() {
        // The callback is removed on every call, including calls that then return early because
        // isLoading is set.
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        if (isLoading) {
            return;
        }
        baseViews.clear();
        // Any close without a prior success reports a cancel, including one that follows onError.
        if(!isOk && mCallback!=null){
            mCallback.onCancel();
        }
        isOk = false;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.dismiss();
    }

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    /*
     * 快速登录
     */
    private void fastLogin() {
        // Repeats onCreate's cache check, then logs in with the stored WA token. A non-cancelable
        // loading dialog is shown and the dialog is marked loading until the reply arrives. On
        // success, isBindMobile decides between pushing a bind-mobile view and finishing through
        // onViewResult. A parse error or a failed code falls back to the main view with a toast.
        final String cachedType = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
        if("WINGA".equals(cachedType)
                && WASdkProperties.getInstance().getLoginFlowType() == WAConstants.LOGIN_FLOW_TYPE_REBIND){
            // Empty when no token is cached; the DAO is called anyway.
            final String token = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
            setLoading(true);
            showLoadingDialog(getString("wa_sdk_logining"), false, false, null);
            new WAUserDao().fastLogin(token, new WAUserDao.WAUserDaoLisenter() {
                @Override
                public void onDaoResult(WAResult result) {
                    // Loading must be cleared before onViewResult runs, because its dismiss call
                    // returns early while isLoading is true.
                    dismissLoadingDialog();
                    setLoading(false);
                    if (result.getCode() == WACallback.CODE_SUCCESS) {
                        // Also stores the new token and user id in preferences; null if the reply
                        // lacks code or msg.
                        WALoginResult loginResult = getResultData("WAUserDialog", cachedType, result.getMessage());
                        try {
                            JSONObject objectJson = new JSONObject(result.getMessage());
                            // optInt gives 0 for a missing key, so a reply without isBindMobile
                            // also takes the bind-mobile path.
                            int isBindMobile = objectJson.optInt("isBindMobile");
                            if(isBindMobile == 0){
                                WAAlertBindMobileView mobileView = new WAAlertBindMobileView(WAUserDialog.this, WAUserDao.ACCOUNT_BIND, loginResult);
                                mobileView.setLisenter(WAUserDialog.this);
                                addContentView(mobileView);
                            }else{
                                // No view produced this result, so baseView is null.
                                onViewResult(null, loginResult);
                            }
                        } catch (JSONException e) {
                            LogUtil.e(WASdkConstants.TAG, ""+LogUtil.getStackTrace(e));
                            showView();
                            Toast.makeText(mActivity, getString("wa_sdk_login_faild"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        showView();
                        Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 显示Loading Dialog
     */
    public LoadingDialog showLoadingDialog(String msg, boolean cancelable, boolean canceledOnTouchOutside,
                                           DialogInterface.OnCancelListener onCancelListener) {
        // A new loading dialog is made only when none is showing, so a repeat call returns the
        // visible one with its old message.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(mActivity, msg, cancelable, canceledOnTouchOutside, onCancelListener);
        }
        return mLoadingDialog;
    }

    /**
     * 关闭Loading Dialog
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show always creates a new
        // one.
        mLoadingDialog = null;
    }

    /**
     * Resolves a resource id by name in the app's package; returns 0 when the name is not found.
     */
    private static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    protected String getString(String name) {
        // An id of 0 from a missing name makes Resources.getString throw NotFoundException.
        return mActivity.getResources().getString(getIdentifier(mActivity, name, "string"));
    }

    @Override
    public void onViewResult(WABaseView baseView, WALoginResult result) {
        // A null result pushes a fresh main view instead of finishing.
        if(result == null){
            showView();
        }else{
            if (mCallback != null) {
                // The order matters: onSuccess is called, then isOk is set before dismiss so no
                // onCancel follows, and the success dialog appears after this one closes.
                if(result.getCode() == WACallback.CODE_SUCCESS){
                    new WAEvent.Builder().setDefaultEventName("ghw_login").build().track(mActivity);
                    WAWebPayReporter.getInstance().initialize(mActivity);
                    WAWebPayReporter.getInstance().doReportAction();
                    mCallback.onSuccess(result.getCode(), result.getMessage(), result);
                    isOk = true;
                    WAUserDialog.this.dismiss();
                    WAUserSuccessDialog dialog = new WAUserSuccessDialog(mActivity, result);
                    dialog.show();

                }else{
                    // On error the dialog stays open for another try.
                    mCallback.onError(result.getCode(), result.getMessage(), result,null);
                }
            }
        }
    }

    /**
     * Parses a login reply. userId, token and isBindMobile are optional (empty string or 0), while
     * code and msg are required. Preferences are written before those two are read, so a reply
     * missing either still updates the cached session, then logs under the from tag and returns
     * null. For GUEST the user id is stored as both the platform user id and the platform token.
     */
    public WALoginResult getResultData(String from, String channelName, String result) {
        WALoginResult loginResult = null;
        try {
            JSONObject objectJson = new JSONObject(result);
            String userId = objectJson.optString("userId");
            String token = objectJson.optString("token");
            // Only an exact 1 counts as bound.
            boolean isBindMobile = objectJson.optInt("isBindMobile") == 1;
            mSharedPrefHelper.saveString("wa_sdk_login_platform", channelName);
            mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", userId);
            mSharedPrefHelper.saveString("wa_sdk_login_wa_token", token);
            if("GUEST".equals(channelName)){
                mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", userId);
                mSharedPrefHelper.saveString("wa_sdk_login_platform_token", userId);
            }
            mSharedPrefHelper.saveString("wa_sdk_login_cached_type", channelName);
            // Also updates the SDK-wide user id used by other components.
            WASdkProperties.getInstance().setUserId(userId);
            loginResult = new WALoginResult();
            loginResult.setPlatform(channelName);
            loginResult.setUserId(userId);
            loginResult.setToken(token);
            loginResult.setCode(objectJson.getInt("code"));
            loginResult.setMessage(objectJson.getString("msg"));
            loginResult.setBindMobile(isBindMobile);

        } catch (JSONException e) {
            LogUtil.e(WASdkConstants.TAG, from + "--" + LogUtil.getStackTrace(e));
            loginResult = null;
        }

        return loginResult;
    }
}
