/*
 * Shows a grid of login platforms and runs the chosen platform's user-component login, reporting
 * the outcome to a caller-supplied WACallback. Construction loads the layout, fills the grid from
 * the login types WASdkLogin already holds, keeping only platforms that have a "USR" component,
 * and routes a dialog cancel to the callback. login() first fetches the login types when the grid
 * is empty. With caching on and a stored platform it logs straight in without showing the grid;
 * otherwise it shows the dialog. A successful login dismisses the dialog and, when caching, stores
 * the platform in shared preferences, while a loading dialog covers each query and login.
 */
package com.wa.sdk.wa.user.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.adapter.AccountAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WALoginDialog extends Dialog {

    private ProgressBar mPbLoading;
    private AccountAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    private WACallback<WALoginResult> mWACallback;
    private WASharedPrefHelper mSharedPrefHelper;
    /**
     * Platform name to "USR" component, filled once in initData; used only to decide which login
     * types may appear in the grid.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();
    /**
     * Set by login() and read later by the query callback and mLoginCallback, which decide whether
     * to use or store the cached platform.
     */
    private boolean mEnableCache = false;
    /**
     * Only the three-argument constructor sets this; it is called after mWACallback is told of the
     * cancel.
     */
    private OnCancelListener mCancelListener;

    public WALoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public WALoginDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, getIdentifier(context, "WASdkLoginDialogTheme", "style"));
        setCancelable(cancelable);
        // init() sets the dialog's own cancel listener, which calls this one after the callback.
        mCancelListener = cancelListener;
        init(context);
    }

    public WALoginDialog(Context context) {
        this(context, getIdentifier(context, "WASdkLoginDialogTheme", "style"));
    }

    /**
     * The dialog's context must be the Activity, or a wrapper directly around it, because
     * getActivity() throws otherwise once a platform login starts.
     */
    public static void login(Activity activity, boolean enableCache, final WACallback<WALoginResult> callback) {
        WALoginDialog dialog = new WALoginDialog(activity);
        dialog.login(enableCache, callback);
    }

    /**
     * An empty grid means no supported type was known at construction, so the types are fetched
     * before deciding between cached login and showing the grid.
     */
    public void login(final boolean enableCache, final WACallback<WALoginResult> callback) {
        mWACallback = callback;
        mEnableCache = enableCache;

        // Touching outside cannot cancel, so mWACallback gets onCancel only from the back key or
        // the left button.
        this.setCanceledOnTouchOutside(false);
        if (mAdapter.isEmpty()) {
            showLoadingDialog();
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override public void onSuccess(int code, String message, WASdkLoginTypeResult result) {
                    // The grid is filled before the cache check so that it is ready if
                    // loginPlatform() falls back to showing the dialog.
                    updateLoginTypeData(result.getData());

                    String cacheType = mSharedPrefHelper.getString("wa_sdk_login_cached_type", "");
                    // On the cached path the loading dialog stays up; loginPlatform() either keeps
                    // it for the platform login or closes it before reporting an error or showing
                    // the grid.
                    if (mEnableCache && !StringUtil.isEmpty(cacheType)) {
                        loginPlatform(cacheType);
                    } else {
                        cancelLoadingDialog();
                        WALoginDialog.this.show();
                    }
                }

                @Override public void onCancel() {
                    cancelLoadingDialog();
                    if (callback != null) callback.onCancel();
                }

                @Override public void onError(int code, String message, WASdkLoginTypeResult result, Throwable throwable) {
                    cancelLoadingDialog();
                    // Only the code and message are passed on; the query's result and throwable
                    // are dropped.
                    if (callback != null) callback.onError(code, message, null, null);
                }
            });
        } else {
            // Same cached-type decision as after the query, except that no loading dialog was
            // opened on this path.
            String cacheType = mSharedPrefHelper.getString("wa_sdk_login_cached_type", "");
            if (enableCache && !StringUtil.isEmpty(cacheType)) {
                loginPlatform(cacheType);
            } else {
                WALoginDialog.this.show();
            }
        }
    }

    private void init(Context context) {
        setContentView(getIdentifier(context, "wa_sdk_layout_login_form", "layout"));

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Preference file that holds the last successful platform under
        // "wa_sdk_login_cached_type".
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
        initView(context);
        initData();

        setOnCancelListener(new OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface) {
                if (mWACallback != null) {
                    mWACallback.onCancel();
                }
                if (mCancelListener != null) {
                    mCancelListener.onCancel(dialogInterface);
                }
            }
        });
    }

    private void initView(Context context) {
        GridView gridView = findViewById(getIdentifier(context, "wa_sdk_gv_login_form", "id"));
        mAdapter = new AccountAdapter(getContext());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WASdkLoginType loginType = mAdapter.getItem(position);
                if (loginType != null) {
                    loginPlatform(loginType.getPlatform());
                }
            }
        });

        // cancel() fires the listener set in init(), so this button reports onCancel like the back
        // key.
        findViewById(getIdentifier(context, "wa_sdk_ibtn_login_form_left", "id"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        cancel();
                    }
                });

        mPbLoading = findViewById(getIdentifier(context, "pb_login_form_loading", "id"));
    }

    private void initData() {
        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        if (mAdapter != null) {
            updateLoginTypeData(WASdkLogin.getInstance().getLoginTypeData());
        }
    }

    /**
     * Only types whose platform has a "USR" component are added, with "GUEST" tested under the
     * "WINGA" key; for example, a GUEST entry appears only when WINGA is supported, but it is
     * added with its own GUEST platform.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes != null) {
            for (WASdkLoginType loginType : loginTypes) {
                String platform = loginType.getPlatform();
                // Guest login is handled by the WINGA component
                if ("GUEST".equals(platform)) platform = "WINGA";
                if (mSupportedComponent.containsKey(platform)) {
                    mAdapter.add(loginType, false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Has three outcomes: an error for an empty name, a platform login for an enabled and
     * supported platform, or a fallback to the grid when the platform is switched off.
     */
    private void loginPlatform(final String platform) {
        if (StringUtil.isEmpty(platform)) {
            if (mWACallback != null) {
                mWACallback.onError(WACallback.CODE_ERROR, "Platform is null", null, null);
            }
        } else {
            // A platform switched off clears the login cache and shows the grid, so a stale cached
            // choice falls back to manual selection instead of an error.
            if (WASdkLogin.getInstance().isLoginPlatformOn(platform)) {
                String loginPlatform = platform;
                if ("GUEST".equals(loginPlatform)) loginPlatform = "WINGA";
                if (WASdkProperties.getInstance().isComponentSupported(loginPlatform, "USR")) {
                    WAComponent component = WASdkProperties.getInstance().getComponent(loginPlatform, "USR");
                    if (component != null) {
                        WAIUser userComponent = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                        if (userComponent != null) {
                            showLoadingDialog();
                            // The dialog stays open during the platform login; mLoginCallback
                            // dismisses it only on success.
                            userComponent.login(getActivity(), false, mLoginCallback, null);
                            return;
                        }
                    }
                }

                // A loading dialog left open by the cached login's query is closed here.
                cancelLoadingDialog();
                if (mWACallback != null)
                    mWACallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login are not supported by platform: \"" + platform + "\"", null, null);
            } else {
                WASdkLogin.getInstance().clearLoginCache();
                cancelLoadingDialog();
                this.show();
            }
        }
    }

    /**
     * Receives every platform login started by loginPlatform(). On cancel or error the dialog is
     * left open so the user can pick another platform.
     */
    private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>() {
        @Override public void onSuccess(int code, String message, WALoginResult result) {
            dismiss();
            if (mWACallback != null) mWACallback.onSuccess(code, message, result);

            if (mEnableCache) {
                // The stored value is the result's platform, which is later passed through
                // loginPlatform() and its GUEST-to-WINGA mapping again.
                WALoginDialog.this.mSharedPrefHelper.saveString("wa_sdk_login_cached_type", result.getPlatform());
            }
            cancelLoadingDialog();
        }

        @Override public void onCancel() {
            if (mWACallback != null) mWACallback.onCancel();
            cancelLoadingDialog();
        }

        @Override public void onError(int code, String message, WALoginResult result, Throwable throwable) {
            if (mWACallback != null)
                mWACallback.onError(code, message, result, throwable);
            cancelLoadingDialog();
        }
    };

    /**
     * Only one wrapper level is unwrapped; any other context throws a RuntimeException.
     */
    private Activity getActivity() {
        // The context is either the Activity itself or a wrapper directly around it
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    private void showLoadingDialog() {
        // An indicator that is already showing is reused, so the query followed by a cached login
        // shows a single loading dialog.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    private void cancelLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            // The reference is dropped so that the next showLoadingDialog() creates a fresh one.
            mLoadingDialog = null;
        }
    }

    /**
     * Resolves a resource by name in the app's own package; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
