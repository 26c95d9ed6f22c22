/*
 * Shows the login platforms that can be linked to the signed-in account, each with a bind or
 * unbind button, plus buttons to create a new account or switch accounts. Once the view exists,
 * login types come from the cache or from a query. They are filtered to platforms that have a
 * user-module component, and then the bound accounts are queried until one query succeeds. Bound
 * accounts keyed by platform, and the user ids of "WINGA" entries, live in fields that the list
 * adapter reads on every redraw and that bind and unbind callbacks update. Each bind and unbind
 * outcome, including cancel and error, is reported through onBoundAccountChanged. Creating a new
 * account closes the host activity with a changed-account result.
 */
package com.wa.sdk.wa.user.ui.fraggment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Row buttons need mBoundAccountLoaded, and unbind rules need both bound collections, so the
 * bound-account query must succeed before any row can be used.
 */
public class WAAccountManagerFragment extends BaseFragment {
    private BindAccountAdapter mAdapter;
    private Button mBtnCreateAccount;
    private Button mBtnChangeAccount;
    private ProgressBar mPbLoading;
    /**
     * Holds the components registered for the "USR" module. updateLoginTypeData uses its keys to
     * decide which login platforms get a row.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();
    /**
     * Holds at most one account per platform, and a later put for the same platform replaces the
     * earlier one. A row shows unbind exactly when its platform is a key here.
     */
    private final Map<String, WAAccount> mBoundAccounts = new HashMap<>();
    /**
     * Holds the platform user ids of "WINGA" entries from the bound-account query. doUnbindAccount
     * checks this device's client id against them.
     */
    private final SortedSet<String> mBoundDevices = new TreeSet<>();
    /**
     * Becomes true only after a bound-account query succeeds without being canceled. It stops
     * further queries and enables the row buttons.
     */
    private boolean mBoundAccountLoaded = false;
    /**
     * Set when a loading dialog is canceled. Success callbacks check it so that a result arriving
     * late is ignored.
     */
    private boolean mCanceled = false;

    public static WAAccountManagerFragment newInstance(Bundle args) {
        WAAccountManagerFragment instance = new WAAccountManagerFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be filled before initData filters login types. onCreate runs before
        // onViewCreated, which guarantees that order.
        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        // Created here, so it exists when initView attaches it to the list and survives if the
        // view is recreated.
        mAdapter = new BindAccountAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getIdentifier("wa_sdk_fragment_account_manager",
                "layout"), container, false);
        this.initView(contentView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView, because initData toggles mPbLoading, which initView looks up.
        this.initData();
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name at run time, so each click compares against the
        // looked-up id.
        if (v.getId() == getIdentifier("wa_sdk_btn_account_create", "id")) {
            this.createAccount();
        } else if (v.getId() == getIdentifier("wa_sdk_btn_account_switch", "id")) {
            this.switchAccount();
        }
    }

    private void initView(View contentView) {
        setTitleText();
        ListView lv = contentView.findViewById(getIdentifier("wa_sdk_lv_account_list", "id"));
        lv.setAdapter(mAdapter);

        mPbLoading = contentView.findViewById(getIdentifier("pb_account_manager_loading", "id"));
        mBtnCreateAccount = contentView.findViewById(getIdentifier("wa_sdk_btn_account_create", "id"));
        mBtnCreateAccount.setOnClickListener(this);

        mBtnChangeAccount = contentView.findViewById(getIdentifier("wa_sdk_btn_account_switch", "id"));
        mBtnChangeAccount.setOnClickListener(this);

        // Button visibility changes only when cached online parameters exist. A flag equal to 1
        // shows the button and any other value hides it. With no cache, the layout's own
        // visibility stays.
        WAParameterResult result = WASdkOnlineParameter.getInstance().getCacheParameter();
        if(result != null){
            mBtnCreateAccount.setVisibility(1 == result.getEnableNewAccount() ? View.VISIBLE : View.GONE);
            mBtnChangeAccount.setVisibility(1 == result.getEnableChangeAccount() ? View.VISIBLE : View.GONE);
        }
    }

    private void initData() {
        if (mAdapter != null) {
            Collection<WASdkLoginType> cachedLoginType = WASdkLogin.getInstance().getLoginTypeData();
            // Cached login types are used without a query. A query starts only when there is no
            // cache and the adapter has no rows. For example, a view recreated over an already
            // filled adapter just hides the spinner.
            if (cachedLoginType != null && !cachedLoginType.isEmpty()) {
                updateLoginTypeData(cachedLoginType);
            } else if (mAdapter.isEmpty()) {
                mPbLoading.setVisibility(View.VISIBLE);
                WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                        // result.getData() may be null, and updateLoginTypeData then does nothing.
                        updateLoginTypeData(result.getData());
                        mPbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        mPbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable error) {
                        mPbLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                mPbLoading.setVisibility(View.GONE);
            }
        }
    }

    private void updateLoginTypeData(Collection<WASdkLoginType> types) {
        if (types != null) {
            // The rows are rebuilt from scratch without notifying, so the list is redrawn once at
            // the end.
            mAdapter.clear(false);

            for (WASdkLoginType type : types) {
                String platform = type.getPlatform();
                // "WINGA", "GUEST" and empty platforms never get a row, and the others need a
                // matching component. For example, with types GUEST, FACEBOOK and one unsupported
                // platform, and only FACEBOOK registered, one row is shown.
                if (StringUtil.isEmpty(platform)
                        || "WINGA".equals(platform)
                        || "GUEST".equals(platform)) {
                    continue;
                }

                if (mSupportedComponent.containsKey(platform)) {
                    mAdapter.add(type, false);
                }
            }

            mAdapter.notifyDataSetChanged();
            // The bound-account query repeats on each update until one succeeds. After an error or
            // a cancel it runs again the next time login types arrive.
            if (!mBoundAccountLoaded) {
                queryBoundAccount();
            }
        }
    }

    private void setTitleText() {
        Activity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(getIdentifier("wa_sdk_account_manager",
                    "string"));
        }
    }

    /**
     * Nothing happens unless the fragment is hosted by WAAccountActivity.
     */
    private void switchAccount() {
        Activity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(WASwitchAccountFragment.newInstance(null));
        }
    }

    private void queryBoundAccount() {
        // Reset here so a cancel from an earlier bind or query does not swallow this query's
        // result.
        mCanceled = false;
        // Show loading dialog
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only the flag is set. The query keeps running, and its success result is then
                // dropped.
                mCanceled = true;
            }
        });

        WAAccountManager.getInstance().queryBoundAccount(false, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                // Dismiss loading dialog
                dismissLoadingDialog();

                // Loading was canceled by the user
                if (mCanceled) {
                    return;
                }

                // Returning here leaves mBoundAccountLoaded false, so row buttons stay disabled
                // and the query runs again on the next update.
                List<WAAccount> accounts = result.getAccounts();
                if (accounts == null) {
                    return;
                }

                // "WINGA" entries record device-style user ids and are not shown as rows. Every
                // other entry is stored by platform, so two entries for the same platform keep the
                // last one.
                for (WAAccount account : accounts) {
                    String platform = account.getPlatform();
                    if ("WINGA".equals(platform)) {
                        mBoundDevices.add(account.getPlatformUserId());
                    } else {
                        mBoundAccounts.put(account.getPlatform(), account);
                    }
                }

                // The redraw makes getView enable every row button and show bound ids.
                mBoundAccountLoaded = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                // Dismiss loading dialog
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WAAccountResult result, Throwable error) {
                // The loaded flag stays false on error, so after this redraw the row buttons
                // remain disabled.
                if (WACallback.CODE_NOT_LOGIN == code || WACallback.CODE_ACCOUNT_VERIFY_ERROR == code) {
                    showShortToast(getIdentifier("wa_sdk_need_login", "string"));
                } else {
                    showShortToast(getIdentifier("wa_sdk_read_account_error", "string"));
                }

                mAdapter.notifyDataSetChanged();
                // Dismiss loading dialog
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Does nothing if the platform is already bound. The button is disabled while binding and
     * re-enabled by every outcome, including a cancel of the dialog.
     */
    private void doBindAccount(@NonNull final String platform, @NonNull final TextView tvUserId, @NonNull final Button btnOperate) {
        if (!mBoundAccounts.containsKey(platform)) {
            // Cleared so that a cancel from an earlier operation does not make this bind's success
            // be ignored.
            mCanceled = false;
            // Show loading dialog
            String msg = "";
            showLoadingDialog(msg, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel binding
                    WAAccountManager.getInstance().cancelBinding();
                    // The late success callback checks this flag and returns early, so a bind
                    // finishing after cancel changes no local state and sends no notification.
                    mCanceled = true;

                    // ReEnable button
                    btnOperate.setEnabled(true);
                }
            });
            // Disable button
            btnOperate.setEnabled(false);

            WAAccountManager.getInstance().bindingAccount(getActivity(), platform, "", new WABindCallback() {
                @Override
                public void onLoginAccount(String platform) {

                }

                @Override
                public void onBindingAccount(String accessToken, String platform) {

                }

                @Override
                public void onSuccess(int code, String message, WABindResult result) {
                    // Dismiss loading dialog
                    dismissLoadingDialog();

                    // Binding was canceled by the user
                    if (mCanceled) {
                        return;
                    }

                    WAAccount account = new WAAccount();
                    // The account is stored under the platform the result reports, not the one
                    // that was requested. The row reads from mBoundAccounts at click time, so it
                    // then offers unbind.
                    String boundPlatform = result.getPlatform();
                    account.setPlatform(boundPlatform);
                    account.setPlatformUserId(result.getPlatformUserId());
                    mBoundAccounts.put(boundPlatform, account);
                    tvUserId.setText(encodeUserId(result.getPlatformUserId()));
                    btnOperate.setText(getIdentifier("wa_sdk_unbind", "string"));
                    // Enable button
                    btnOperate.setEnabled(true);
                    showShortToast(getIdentifier("wa_sdk_bind_account_success", "string"));

                    // The first argument is true for bind and false for unbind in every call in
                    // this class.
                    WAAccountManager.getInstance().onBoundAccountChanged(true, result);
                }

                @Override
                public void onCancel() {
                    // Enable button
                    btnOperate.setEnabled(true);
                    // Dismiss loading dialog
                    dismissLoadingDialog();

                    // A synthetic result with CODE_CANCELED is built because the callback supplies
                    // none.
                    WABindResult result = new WABindResult();
                    result.setCode(WACallback.CODE_CANCELED);
                    result.setMessage("Bind canceled");

                    WAAccountManager.getInstance().onBoundAccountChanged(true, result);
                }

                @Override
                public void onError(int code, String message, WABindResult result, Throwable error) {
                    // Enable button
                    btnOperate.setEnabled(true);
                    // Dismiss loading dialog
                    dismissLoadingDialog();

                    if (WACallback.CODE_NOT_LOGIN == code || WACallback.CODE_ACCOUNT_VERIFY_ERROR == code) {
                        showShortToast(getIdentifier("wa_sdk_need_login", "string"));
                    } else if (WACallback.CODE_ACCOUNT_BOUND_BY_OTHERS == code) {
                        showShortToast(getIdentifier("wa_sdk_account_bound_other_user", "string"));
                    } else {
                        showShortToast(getIdentifier("wa_sdk_bind_account_error", "string"));
                    }

                    // A fresh result carries the requested platform, so listeners know which bind
                    // failed.
                    WABindResult bindResult = new WABindResult();
                    bindResult.setCode(code);
                    bindResult.setMessage(message);
                    bindResult.setPlatform(platform);
                    WAAccountManager.getInstance().onBoundAccountChanged(true, bindResult);
                }
            });
        }
    }

    /**
     * Decides whether the platform may be unbound. With more than one bound account it unbinds at
     * once. With exactly one, it asks for confirmation only if this device's client id is among
     * the "WINGA" ids. Otherwise it shows a not-allowed dialog. For example, if only FACEBOOK is
     * bound and the client id is not in mBoundDevices, unbinding is refused. Nothing happens if
     * the platform is not bound.
     */
    private void doUnbindAccount(@NonNull final String platform, @NonNull final String platformUserId, @NonNull final TextView tvUserId,
                                 @NonNull final Button btnOperate) {
        if (!mBoundAccounts.isEmpty() && mBoundAccounts.containsKey(platform)) {
            if (mBoundAccounts.size() > 1) {
                this.unbindAccount(platform, platformUserId, tvUserId, btnOperate);
            } else if (mBoundAccounts.size() == 1 && mBoundDevices.contains(WACoreProxy.getClientId(getActivity()))) {
                new CustomDialog(getActivity())
                        .setTitleText(getIdentifier("wa_sdk_warning", "string"))
                        .setMessage(getIdentifier("wa_sdk_warning_last_account", "string"))
                        .setNegativeButton(getIdentifier("wa_sdk_cancel", "string"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getIdentifier("wa_sdk_ok", "string"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Unbinding starts only after the user confirms the warning about
                                // removing the last account.
                                unbindAccount(platform, platformUserId, tvUserId, btnOperate);
                            }
                        })
                        .show();
            } else {
                new CustomDialog(getActivity())
                        .setTitleText(getIdentifier("wa_sdk_unbind_account", "string"))
                        .setMessage(getIdentifier("wa_sdk_error_not_allow_unbind", "string"))
                        .setPositiveButton(getIdentifier("wa_sdk_ok", "string"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * One result object, prefilled with platform and user id, gets its code and message filled in
     * by whichever callback runs and is then reported.
     */
    private void unbindAccount(@NonNull final String platform, @NonNull final String platformUserId, @NonNull final TextView tvUserId,
                               @NonNull final Button btnOperate) {
        final WABindResult bindResult = new WABindResult();
        bindResult.setPlatform(platform);
        bindResult.setPlatformUserId(platformUserId);

        // Show loading dialog
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Enable operate button
                btnOperate.setEnabled(true);
            }
        });
        // Disable button
        btnOperate.setEnabled(false);

        WAAccountManager.getInstance().unBindAccount(platform, platformUserId, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                // Removing the key makes the row offer bind again. Later clicks look up
                // mBoundAccounts and so route to doBindAccount.
                mBoundAccounts.remove(platform);
                btnOperate.setTag(null);
                tvUserId.setText(getIdentifier("wa_sdk_account_unbound", "string"));
                btnOperate.setText(getIdentifier("wa_sdk_bind", "string"));
                // Enable button
                btnOperate.setEnabled(true);

                // Dismiss loading dialog
                dismissLoadingDialog();
                showShortToast(getIdentifier("wa_sdk_unbind_account_success", "string"));
                // Notify account changed
                bindResult.setCode(code);
                bindResult.setMessage(message);
                WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
            }

            @Override
            public void onCancel() {
                // Enable button
                btnOperate.setEnabled(true);
                // Dismiss loading dialog
                dismissLoadingDialog();
                // Notify account changed
                bindResult.setCode(WACallback.CODE_CANCELED);
                bindResult.setMessage("Unbind canceled");
                WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable error) {
                // Enable button
                btnOperate.setEnabled(true);
                // Dismiss loading dialog
                dismissLoadingDialog();

                if (WACallback.CODE_NOT_LOGIN == code || WACallback.CODE_ACCOUNT_VERIFY_ERROR == code) {
                    showShortToast(getIdentifier("wa_sdk_need_login", "string"));
                } else {
                    showShortToast(getIdentifier("wa_sdk_unbind_account_error", "string"));
                }

                // Notify account changed
                bindResult.setCode(code);
                bindResult.setMessage(message);
                WAAccountManager.getInstance().onBoundAccountChanged(false, bindResult);
            }
        });
    }

    /**
     * createAccount disabled the button before this runs, and every callback and the dialog's
     * cancel listener re-enable it.
     */
    private void createNewAccount() {
        showLoadingDialog(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBtnCreateAccount.setEnabled(true);
            }
        });

        WAAccountManager.getInstance().createNewAccount(new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();

                Bundle bundle = new Bundle();
                // The login result goes back to the caller as a parcelable under
                // "wa_sdk_extra_data", together with RESULT_ACCOUNT_CHANGED.
                bundle.putParcelable("wa_sdk_extra_data", result);
                exitAccountManager(WAAccountManager.RESULT_ACCOUNT_CHANGED, bundle);
            }

            @Override
            public void onCancel() {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable error) {
                mBtnCreateAccount.setEnabled(true);
                dismissLoadingDialog();

                showShortToast(getIdentifier("wa_sdk_create_account_error", "string"));
            }
        });
    }

    /**
     * The button is disabled first so repeated taps cannot open several dialogs. The cancel paths
     * re-enable it, and the confirm path leaves that to createNewAccount's callbacks.
     */
    private void createAccount() {
        mBtnCreateAccount.setEnabled(false);

        new CustomDialog(getActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBtnCreateAccount.setEnabled(true);
            }
        })
                .setTitleText(getIdentifier("wa_sdk_warning", "string"))
                .setMessage(getIdentifier("wa_sdk_warning_new_account", "string"))
                .setNegativeButton(getIdentifier("wa_sdk_cancel", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBtnCreateAccount.setEnabled(true);
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getIdentifier("wa_sdk_ok", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        createNewAccount();
                    }
                })
                .show();

    }

    /**
     * Sets the result and closes only when the host is WAAccountActivity. Otherwise the call does
     * nothing.
     */
    private void exitAccountManager(int resultCode, Bundle data) {
        Activity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setResult(resultCode, data);
            ((WAAccountActivity) activity).exit();
        }
    }

    /**
     * Masks a user id for display and returns null or ids shorter than 3 unchanged. Lengths 3–5
     * keep the first and last characters ("abcd" becomes "a**d"). Lengths 6–8 keep two at each end
     * ("abcdefg" becomes "ab***fg"). Longer ids keep three at the front and four at the end.
     */
    private String encodeUserId(String userId) {
        if (userId != null && userId.length() >= 3) {
            StringBuilder builder = new StringBuilder(userId);

            if (userId.length() < 6) {
                for (int i = 1; i < builder.length() - 1; ++i) {
                    builder.replace(i, (i + 1), "*");
                }
            } else if (userId.length() < 9) {
                for (int i = 2; i < builder.length() - 2; ++i) {
                    builder.replace(i, (i + 1), "*");
                }
            } else {
                for (int i = 3; i < builder.length() - 4; ++i) {
                    builder.replace(i, (i + 1), "*");
                }
            }

            // Caps the result at 11 characters by removing stars after the first three. For a
            // 12-character id, five stars become four: "abc*****ijkl" becomes "abc****ijkl". Every
            // id of 12 or more characters ends up with exactly four stars.
            if (builder.length() > 11) {
                builder.delete(3, (builder.length() + 3 - 11));
            }

            userId = builder.toString();
        }

        return userId;
    }

    /**
     * Rows are the filtered login types in insertion order. Whether a row is bound is read from
     * the outer mBoundAccounts each time a row is drawn or clicked.
     */
    private class BindAccountAdapter extends BaseAdapter {
        private final List<WASdkLoginType> mmAccountType = new ArrayList<>();

        /**
         * The notify flag lets callers add several items and redraw once.
         */
        public void addAll(Collection<WASdkLoginType> data, boolean notify) {
            if (data != null && !data.isEmpty()) {
                mmAccountType.addAll(data);
                if (notify) {
                    this.notifyDataSetChanged();
                }
            }
        }

        public void add(WASdkLoginType data, boolean notify) {
            if (data != null) {
                mmAccountType.add(data);
                if (notify) {
                    this.notifyDataSetChanged();
                }
            }
        }

        public void clear(boolean notify) {
            mmAccountType.clear();
            if (notify) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mmAccountType.size();
        }

        @Override
        public WASdkLoginType getItem(int position) {
            return mmAccountType.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), getIdentifier("wa_sdk_item_bind_account",
                        "layout"), null);
                holder = new ViewHolder();
                holder.tvLabel = convertView.findViewById(getIdentifier("wa_sdk_tv_item_bind_account_label", "id"));
                holder.tvUserId = convertView.findViewById(getIdentifier("wa_sdk_tv_item_bind_account_id", "id"));
                holder.btnBind = convertView.findViewById(getIdentifier("wa_sdk_btn_facebook_bind", "id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WASdkLoginType type = this.getItem(position);
            holder.tvLabel.setText(String.format("%s: ", type.getPlatform()));
            if (mBoundAccounts.containsKey(type.getPlatform())) {
                WAAccount boundAccount = mBoundAccounts.get(type.getPlatform());
                if (boundAccount != null) {
                    holder.tvUserId.setText(encodeUserId(boundAccount.getPlatformUserId()));
                    holder.btnBind.setText(getIdentifier("wa_sdk_unbind", "string"));
                }
            } else {
                holder.tvUserId.setText(getIdentifier("wa_sdk_account_unbound", "string"));
                holder.btnBind.setText(getIdentifier("wa_sdk_bind", "string"));
            }
            final ViewHolder finalHolder = holder;
            // The listener is set again on every draw because a recycled view may now show another
            // platform. It looks up the bound account at click time, so it acts on the current
            // state.
            holder.btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WAAccount boundAccount = mBoundAccounts.get(type.getPlatform());

                    if (boundAccount == null) {
                        doBindAccount(type.getPlatform(), finalHolder.tvUserId, finalHolder.btnBind);
                    } else {
                        // The bound account's own platform and user id are passed on, so unbind
                        // targets exactly what the query or bind stored.
                        doUnbindAccount(boundAccount.getPlatform(), boundAccount.getPlatformUserId(), finalHolder.tvUserId, finalHolder.btnBind);
                    }
                }
            });

            // Rows stay disabled until a bound-account query succeeds, so bind and unbind cannot
            // run against incomplete data.
            holder.btnBind.setEnabled(mBoundAccountLoaded);

            return convertView;
        }

        private class ViewHolder {
            Button btnBind;
            TextView tvLabel;
            TextView tvUserId;
        }
    }
}
