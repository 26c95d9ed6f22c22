/*
 * Manages the accounts linked to the signed-in user: it opens the account screen, binds and
 * unbinds third-party platform accounts, lists bound accounts, creates a new account and looks up
 * user ids for platform user ids, each through a signed POST request to the SDK server. Public
 * methods check init and login state, then chain callbacks: binding first queries the bound
 * accounts to choose a previous platform and user id, logs into the target platform, then runs
 * BindAccountTask, while unbinding first queries to make sure something stays bound. Each request
 * runs in an AsyncTask whose onPostExecute turns the server code into a callback, and a
 * verify-error code triggers one token refresh and retry. The cancel flags and the current-task
 * fields are shared state that cancelBinding and cancelUnBinding set from outside these chains.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account manager
 */

public class WAAccountManager extends WALogin {

    /**
     * Result code that WAAccountActivity must finish with for the registered handler to report a
     * login change. Any other result code is left unhandled by this class.
     */
    public static final int RESULT_ACCOUNT_CHANGED = 0x2;

    /**
     * Request code taken from the callback manager's offset enum. The same value is used when
     * starting WAAccountActivity and when registering the handler, which is how the activity
     * result is routed back here.
     */
    private static final int REQUEST_CODE_ACCOUNT_MANAGER
            = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();

    /**
     * Created lazily under a class lock in getInstance.
     */
    private static WAAccountManager mInstance = null;

    /**
     * Bind request currently in flight, kept so cancelBinding can stop it. It is set to null when
     * the task delivers its result, when it is cancelled and by cancelBinding.
     */
    private BindAccountTask mBindAccountTask;
    /**
     * Unbind request currently in flight, replaced on a retry. UnbindAccountTask.cancel does not
     * clear it, so cancelUnBinding sets it to null itself.
     */
    private UnbindAccountTask mUnbindAccountTask;
    /**
     * Listener from the latest openAccountManager call, overwritten on each call. Both the
     * activity-result handler and onBoundAccountChanged report through it, and both do nothing
     * while it is null.
     */
    private WAAccountCallback mAccountCallback = null;

    /**
     * Raised by cancelBinding and cleared at the start of bindingAccount and doBindAccount. The
     * binding chain reads it at each hand-off (after the query, after the platform login, before
     * the request), so a cancel made between two steps stops the chain at the next check.
     */
    private boolean mBindCanceled = false;
    /**
     * Raised by cancelUnBinding and cleared at the start of unBindAccount. It is read only once,
     * after the bound-account query and before the unbind request is sent.
     */
    private boolean mUnBindCanceled = false;

    /**
     * Runs only once, because getInstance constructs the single instance under a lock, so the
     * activity-result handler is registered exactly once.
     */
    private WAAccountManager(){

        registerCallbackImpl(REQUEST_CODE_ACCOUNT_MANAGER
                , new WACallbackManagerImpl.Callback() {
                        @Override
                        public boolean onActivityResult(int resultCode, Intent data) {
                            // The returned flag tells the callback manager whether this handler
                            // consumed the result. It stays false unless the branch below runs.
                            boolean result = false;

                            // The code and a non-null intent are both required. A matching code
                            // with a null intent is reported as unhandled and the listener is not
                            // called.
                            if (RESULT_ACCOUNT_CHANGED == resultCode && null != data) {
                                // Whatever is stored under this extra is passed on unchanged,
                                // including null if the activity did not set it.
                                WALoginResult loginResult = data.getParcelableExtra("wa_sdk_extra_data");
                                if (null != mAccountCallback) {
                                    mAccountCallback.onLoginAccountChanged(loginResult);
                                }

                                result = true;
                            }

                            return result;
                        }
                    }
        );
    }

    /**
     * Lazy singleton. The first call constructs the instance, which also registers the
     * activity-result handler; later calls return the same object.
     */
    public static WAAccountManager getInstance(){

        synchronized (WAAccountManager.class) {
            if (null == mInstance) {
                mInstance = new WAAccountManager();
            }
        }

        return mInstance;
    }

    /**
     * A null activity makes this a no-op: the callback is not stored and nothing starts. The
     * callback is stored before the activity starts so the result handler can reach it when the
     * activity finishes.
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback){

        if (null != activity) {
            mAccountCallback = callback;

            Intent intent = new Intent(activity, WAAccountActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_MANAGER);
        }
    }

    /**
     * Forwards a change in bound accounts to the listener set by openAccountManager. If that
     * method was never called, the report is dropped.
     */
    public void onBoundAccountChanged(final boolean isBound, final WABindResult result) {

        if (null != mAccountCallback) {
            mAccountCallback.onBoundAccountChanged(isBound, result);
        }
    }

    /**
     * Binds a platform account to the current user. It checks init, the target platform and the
     * login state, chooses the previous platform and user id (directly or from a bound-account
     * query), then hands off to doBindAccount, which logs into the platform and sends the bind
     * request. Results arrive only through the callback, on whichever path ends the chain.
     */
    public void bindingAccount(final Activity activity, @NonNull final String platform
            , final String addInfo, final WABindCallback callback) {

        // mInitialized is state from the WALogin superclass. It is checked before the target
        // platform or login state, so an uninitialized SDK always reports CODE_ERROR with this
        // message.
        if (!mInitialized) {
            LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");
            if (null != callback) {
                callback.onError(WACallback.CODE_ERROR
                        , "Sdk uninitialized", null, null);
            }

            return;
        }

        // A target platform equal to "WINGA" is refused here, before any login or network step.
        // unBindAccount applies the same rule.
        if ("WINGA".equals(platform)) {
            if (null != callback) {
                callback.onError(WACallback.CODE_ERROR
                        , "The account platform " + "WINGA" + " is not allowed"
                        , null, null);
            }

            return;
        }

        // The user id comes from WASdkProperties and the platform from shared preferences, where
        // it defaults to an empty string if no login platform has been saved.
        final String currentUserId = WASdkProperties.getInstance().getUserId();
        final String currentPlatform = mSharedPrefHelper.getString("wa_sdk_login_platform", "");

        // An empty or missing user id counts as not logged in and ends the call with
        // CODE_NOT_LOGIN. No query or login is attempted.
        if (StringUtil.isEmpty(currentUserId)) {
            if (null != callback) {
                callback.onError(WACallback.CODE_NOT_LOGIN
                        , "Not login yet", null, null);
            }
        } else {

            // Cleared so that a cancel left over from an earlier bind attempt does not abort this
            // one.
            mBindCanceled = false;

            // If the current login platform is "WINGA", the current platform and user id become
            // the previous identity directly and no query is made. Any other platform, including
            // the empty default, goes through the bound-account query.
            if ("WINGA".equals(currentPlatform)) {
                doBindAccount(activity, platform, currentUserId, currentUserId
                        , currentPlatform, addInfo, callback);
            } else {
                // Guests are included (false) because this device's guest entry decides which
                // previous identity is chosen below.
                queryBoundAccount(false, new WACallback<WAAccountResult>() {

                    @Override
                    public void onSuccess(int code, String message, WAAccountResult result) {

                        // These defaults are kept only if the guest set lacks this device's client
                        // id and there is no non-guest account.
                        String prePlatform = currentPlatform;
                        String preUserId = currentUserId;

                        List<WAAccount> accounts = new ArrayList<>();
                        SortedSet<String> guestAccounts = new TreeSet<>();

                        // QueryBoundAccountTask has already renamed "GUEST" entries to "WINGA", so
                        // they land in the guest set. Other accounts keep the order the server
                        // returned them in.
                        for (WAAccount account : result.getAccounts()) {
                            if ("WINGA".equals(account.getPlatform())) {
                                guestAccounts.add(account.getPlatformUserId());
                            } else {
                                accounts.add(account);
                            }
                        }

                        // The device's client id, obtained through WACoreProxy from the WALogin
                        // context, is matched against the guest platform user ids. If it matches,
                        // the previous identity is "WINGA" with the current user id.
                        String guestId = WACoreProxy.getClientId(WALogin.mContext);
                        if (guestAccounts.contains(guestId)) {
                            prePlatform = "WINGA";
                            preUserId = currentUserId;
                        } else {
                            // With no guest match, the first non-guest account supplies the
                            // previous platform, and its platform user id becomes preUserId.
                            // Example: accounts ("WINGA","c1") and ("X","u9") with client id "c2"
                            // give prePlatform "X" and preUserId "u9".
                            if (accounts.size() > 0) {
                                WAAccount account = accounts.get(0);
                                prePlatform = account.getPlatform();
                                preUserId = account.getPlatformUserId();
                            }
                        }

                        // cancelBinding may run while the query is in flight, so the flag is
                        // checked before the platform login starts.
                        if (mBindCanceled) {
                            if (null != callback) {
                                callback.onCancel();
                            }
                        } else {
                            doBindAccount(activity, platform, currentUserId, preUserId
                                    , prePlatform, addInfo, callback);
                        }
                    }

                    @Override
                    public void onCancel() {

                        if (null != callback) {
                            callback.onCancel();
                        }
                    }

                    // The query's code, message and throwable are passed on, but its result object
                    // is dropped because the bind callback expects a different result type.
                    @Override
                    public void onError(int code, String message, WAAccountResult result, Throwable throwable) {

                        if (null != callback) {
                            callback.onError(code, message, null, throwable);
                        }
                    }
                });
            }
        }
    }

    /**
     * A running bind task is stopped through BindAccountTask.cancel, which calls the callback's
     * onCancel. When no task exists yet (still querying or logging in), the raised flag alone ends
     * the chain at its next check.
     */
    public void cancelBinding() {

        mBindCanceled = true;

        if (null != mBindAccountTask && !mBindAccountTask.isCancelled()) {
            mBindAccountTask.cancel();
        }

        mBindAccountTask = null;
    }

    /**
     * Fetches the accounts bound to the current user. A verify error from the first attempt leads
     * to one token refresh and a second query; every other outcome goes straight to the caller.
     * The task is not stored, so the cancel methods of this class cannot stop it.
     */
    public void queryBoundAccount(final boolean excludeGuest
            , final WACallback<WAAccountResult> callback) {

        if (!mInitialized) {
            LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");

            if (null != callback) {
                callback.onError(WACallback.CODE_ERROR
                        , "Login sdk uninitialized", null, null);
            }

            return;
        }

        // This wrapper passes success and cancel straight through and exists only to intercept
        // errors.
        new QueryBoundAccountTask(new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                if (null != callback) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(final int code, final String message
                    , final WAAccountResult result, final Throwable throwable) {

                // 4014: token expired, refresh it and retry once
                if (WACallback.CODE_ACCOUNT_VERIFY_ERROR == code) {
                    // refreshToken comes from WALogin. The retry task gets the caller's callback
                    // without this wrapper, so a verify error on the second attempt goes to the
                    // caller with no further refresh.
                    refreshToken(new WACallback<WALoginResult>() {
                        @Override
                        public void onSuccess(int code, String message, WALoginResult result) {
                            new QueryBoundAccountTask(callback).execute(excludeGuest);
                        }

                        @Override
                        public void onCancel() {
                            if (null != callback) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onError(int code1, String message1, WALoginResult result1, Throwable throwable1) {
                            if (null != callback) {
                                // If the refresh fails, the caller sees the original query error
                                // captured from the enclosing onError, not the refresh's own code
                                // or message.
                                callback.onError(code, message, result, throwable);
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onError(code, message, result, throwable);
                    }
                }
            }
        }).execute(excludeGuest);
    }

    /**
     * Unbinds one platform account. It checks init and the target platform, queries the bound
     * accounts to make sure the user keeps another way in, then sends the unbind request, with one
     * token refresh and retry on a verify error.
     */
    public void unBindAccount(final String platform, final String platformUserId
            , final WACallback<WAResult> callback) {

        if (!mInitialized) {
            LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");

            if (null != callback) {
                callback.onError(WACallback.CODE_ERROR
                        , "Sdk uninitialized", null, null);
            }

            return;
        }

        if ("WINGA".equals(platform)) {
            if (null != callback) {
                callback.onError(WACallback.CODE_ERROR
                        , "The account platform " + "WINGA" + " is not allowed"
                        , null, null);
            }

            return;
        }

        // Cleared so that an earlier cancelUnBinding does not stop this call. It is checked once,
        // after the query.
        mUnBindCanceled = false;

        // Guest entries are included so that this device's guest binding can count toward the rule
        // below.
        queryBoundAccount(false, new WACallback<WAAccountResult>() {

            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {

                // A null or empty list ends the call with CODE_ACCOUNT_NOT_FOUND, and no unbind
                // request is sent.
                List<WAAccount> accounts = result.getAccounts();

                if (null == accounts || accounts.isEmpty()) {
                    if (null != callback) {
                        callback.onError(WACallback.CODE_ACCOUNT_NOT_FOUND
                                , "No account bound!", null, null);
                    }
                } else {
                    // Non-guest accounts are keyed by platform, so two accounts on the same
                    // platform count as one, with the later one kept. Guest platform user ids go
                    // into a sorted set.
                    SortedMap<String, WAAccount> formalAccounts = new TreeMap<>();
                    SortedSet<String> guestAccounts = new TreeSet<>();

                    String currentPlatform;
                    for (WAAccount account : accounts) {
                        currentPlatform = account.getPlatform();

                        if ("WINGA".equals(currentPlatform)) {
                            guestAccounts.add(account.getPlatformUserId());
                        } else {
                            // Example of the rule below: non-guest {"X"} together with a guest set
                            // holding this device's client id allows the unbind, while non-guest
                            // {"X","Y"} allows it with or without guests.
                            formalAccounts.put(account.getPlatform(), account);
                        }
                    }

                    // Unbinding is allowed only if another account or this device stays bound
                    if (formalAccounts.size() > 1
                            || (formalAccounts.size() == 1 && guestAccounts.contains(WACoreProxy.getClientId(WALogin.mContext)))) {
                        // A cancelUnBinding issued during the query takes effect here and reports
                        // onCancel instead of sending the request.
                        if (mUnBindCanceled) {
                            if (null != callback) {
                                callback.onCancel();
                            }
                        } else {
                            // Wraps the caller's callback so that a verify error triggers one
                            // token refresh. Success and cancel pass straight through.
                            unbind(platform, platformUserId, new WACallback<WAResult>() {
                                @Override

                                public void onSuccess(int code, String message, WAResult result) {
                                    if (null != callback) {
                                        callback.onSuccess(code, message, result);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (null != callback) {
                                        callback.onCancel();
                                    }
                                }

                                @Override
                                public void onError(final int code, final String message
                                        , final WAResult result, final Throwable throwable) {

                                    // After a successful refresh, unbind is called again with the
                                    // caller's callback directly, so a second verify error is
                                    // reported without another refresh.
                                    if (WACallback.CODE_ACCOUNT_VERIFY_ERROR == code) {
                                        refreshToken(new WACallback<WALoginResult>() {
                                            @Override
                                            public void onSuccess(int code, String message, WALoginResult result) {
                                                unbind(platform, platformUserId, callback);
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (null != callback) {
                                                    callback.onCancel();
                                                }
                                            }

                                            @Override
                                            public void onError(int code1, String message1, WALoginResult result1, Throwable throwable1) {
                                                // A failed refresh reports the original unbind error
                                                // captured above, not the refresh error.
                                                if (null != callback) {
                                                    callback.onError(code, message, result, throwable);
                                                }
                                            }
                                        });
                                    } else {
                                        if (null != callback) {
                                            callback.onError(code, message, result, throwable);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Example: non-guest {"X"} with no guest entry for this device is refused
                        // here without any request being sent.
                        if (null != callback) {
                            callback.onError(WACallback.CODE_ACCOUNT_NOT_ALLOW_UNBIND
                                    , "Account not allow to unbind", null, null);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAAccountResult result, Throwable throwable) {

                if (null != callback) {
                    callback.onError(code, message, result, throwable);
                }
            }
        });
    }

    /**
     * Stops a running unbind task, which calls the callback's onCancel through
     * UnbindAccountTask.cancel. If the query is still running, the flag makes unBindAccount report
     * onCancel once the query returns.
     */
    public void cancelUnBinding() {

        mUnBindCanceled = true;

        if (null != mUnbindAccountTask && !mUnbindAccountTask.isCancelled()) {
            mUnbindAccountTask.cancel();
        }

        mUnbindAccountTask = null;
    }

    /**
     * Create a new WA account
     */
    public void createNewAccount(WACallback<WALoginResult> callback) {

        // Unlike the other public operations there is no init check. The task is not stored, so
        // nothing in this class cancels it. On success the task saves the new account as the
        // current login before calling back.
        new CreateAccountTask(callback).execute();
    }

    /**
     * Blocks the calling thread while it sends one lookup request per chunk of at most 100 users.
     * Results come back in chunk order reversed, because the tail is processed first. Example: 250
     * users give results for 200-249, then 100-199, then 0-99, and within a chunk the order
     * follows a HashMap.
     */
    public List<WAUser> queryWAUserIdAndWaite(String platform, List<WAUser> users) {

        List<WAUser> waUsers = new ArrayList<>();

        // Null or empty input returns an empty list without any request.
        if (null == users || users.isEmpty()) {
            return waUsers;
        }

        List<WAUser> tempIds;

        // subList returns views backed by users, so the input list must not be structurally
        // changed while this runs. The tail recursion repeats the split until at most 100 remain.
        if (users.size() > 100) {
            tempIds = users.subList(0, 100);

            waUsers.addAll(queryWAUserIdAndWaite(platform, users.subList(100, users.size())));
        } else {
            tempIds = users;
        }

        // Any exception for a chunk (I/O, JSON or a missing entry) makes that chunk's users be
        // returned as passed in, without user ids set. Other chunks are not affected.
        try {
            waUsers.addAll(sendQueryWAUserIdRequestAndWaite(platform, tempIds));
        } catch (Exception e) {
            waUsers.addAll(tempIds);
        }

        return waUsers;
    }

    /**
     * Loads the user component for the platform from WAComponentFactory under the key "USR" and
     * starts its login. The boolean argument and the trailing null are passed as given.
     */
    private void loginPlatformAccount(Activity activity, String platform
            , WACallback<WALoginResult> ghwCallback) {

        WAIUser userComponent = WAComponentFactory.createComponent(platform
                , "USR");

        // A null component means the platform's login is not available, which is reported as
        // CODE_API_NOT_SUPPORTED without attempting any login.
        if (null == userComponent) {
            if (null != ghwCallback) {
                String errorInfo = "Login api not supported for "
                        + platform + " platform : load api failed";
                ghwCallback.onError(
                        WACallback.CODE_API_NOT_SUPPORTED
                        , errorInfo, null, null);
            }

            return;
        }

        userComponent.login(activity, true, ghwCallback, null);
    }

    /**
     * Logs into the target platform, then binds the resulting platform token and user id to
     * waUserId. Through binding, the previous user id and previous platform end up as the
     * preUserId and prePlatform request fields.
     */
    private void doBindAccount(final Activity activity, final String platform
            , final String waUserId, final String preWAUserId, final String prePlatFrom
            , final String addInfo, final WABindCallback callback) {

        // Cleared again so that only a cancel issued from here on, during the platform login or
        // the bind request, stops the chain.
        mBindCanceled = false;

        if (null != callback) {
            // onLoginAccount is reported before the platform login starts.
            callback.onLoginAccount(platform);
        }

        loginPlatformAccount(activity, platform, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {

                // A cancel made while the platform login was showing is noticed only when the
                // login succeeds. The login's own cancel and error paths are reported as they are.
                if (mBindCanceled) {
                    if (null != callback) {
                        callback.onCancel();
                    }
                } else {
                    // A successful login with a null result cannot supply a token, so it is
                    // reported as CODE_ERROR and nothing is sent.
                    if (null == result) {
                        if (null != callback) {
                            String errorInfo = "Binding account failed, login to account error";
                            callback.onError(WACallback.CODE_ERROR
                                    , errorInfo, null, null);
                        }

                        return;
                    }

                    LogUtil.i(WASdkConstants.TAG, "WAAccountManager--" +
                            "Binding account/login platform " + platform + " success.");

                    // Captured as final so the retry after a token refresh resends exactly the
                    // same platform credentials.
                    final String platformToken = result.getPlatformToken();
                    final String platformUserId = result.getPlatformUserId();

                    // This wrapper forwards every event unchanged and only adds the
                    // refresh-and-retry on a verify error.
                    binding(waUserId, preWAUserId, prePlatFrom, platform, platformToken, platformUserId, addInfo
                            , new WABindCallback() {
                                @Override
                                public void onLoginAccount(String platform) {
                                    if (null != callback) {
                                        callback.onLoginAccount(platform);
                                    }
                                }

                                @Override
                                public void onBindingAccount(String accessToken, String platform) {
                                    if (null != callback) {
                                        callback.onBindingAccount(accessToken, platform);
                                    }
                                }

                                @Override
                                public void onSuccess(int code, String message, WABindResult result) {
                                    if (null != callback) {
                                        callback.onSuccess(code, message, result);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                    if (null != callback) {
                                        callback.onCancel();
                                    }
                                }

                                @Override
                                public void onError(final int code, final String message
                                        , final WABindResult result, final Throwable throwable) {

                                    // The retry calls binding with the caller's callback directly,
                                    // so onBindingAccount fires a second time and a further verify
                                    // error is not retried.
                                    if (WACallback.CODE_ACCOUNT_VERIFY_ERROR
                                            == code) {
                                        refreshToken(new WACallback<WALoginResult>() {
                                            @Override
                                            public void onSuccess(int code, String message, WALoginResult result) {
                                                binding(waUserId, preWAUserId, prePlatFrom, platform, platformToken
                                                        , platformUserId, addInfo, callback);
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (null != callback) {
                                                    callback.onCancel();
                                                }
                                            }

                                            @Override
                                            public void onError(int code1, String message1, WALoginResult result1, Throwable throwable1) {
                                                // Unlike the query and unbind retries, a failed
                                                // refresh here reports the refresh's own code and
                                                // message rather than the bind error.
                                                if (null != callback) {
                                                    callback.onError(code1, message1, null, null);
                                                }
                                            }
                                        });
                                    } else {
                                        if (null != callback) {
                                            callback.onError(code, message, result, throwable);
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            // The platform's error code is replaced by CODE_ERROR and the throwable's message is
            // appended. Example: a throwable with message "timeout" yields "Binding account
            // failed, login to account error:timeout", and with no throwable nothing is appended.
            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                if (null != callback) {
                    String errorInfo = "Binding account failed, login to account error:";
                    errorInfo += null == throwable ? "" : throwable.getMessage();

                    callback.onError(WACallback.CODE_ERROR
                            , errorInfo, null, null);
                }
            }
        });
    }

    /**
     * Stores the task before starting it so cancelUnBinding can reach it. The argument order
     * platform, platformUserId matches the indexes read in UnbindAccountTask.
     */
    private void unbind(String platform, String platformUserId
            , WACallback<WAResult> callback) {

        mUnbindAccountTask = new UnbindAccountTask(callback);
        mUnbindAccountTask.execute(platform, platformUserId);
    }

    /**
     * preDeviceId carries the previous platform: doBindAccount passes prePlatFrom in this position
     * and BindAccountTask reads index 2 as prePlatFrom.
     */
    private void binding(String userId, String preUserId, String preDeviceId, String platform
            , String accessToken, String puserId, String addInfo
            , final WABindCallback callback) {

        // Last cancel check before the request. It also covers the retry after a token refresh.
        if (mBindCanceled) {
            if (null != callback) {
                callback.onCancel();
            }

            return;
        }

        // onBindingAccount is reported before the task starts, on the first attempt and again on
        // each retry.
        if (null != callback) {
            callback.onBindingAccount(accessToken, platform);
        }

        // Replaces the stored task without cancelling the previous one.
        mBindAccountTask = new BindAccountTask(callback);

        // The argument order must match the indexes read in BindAccountTask.doInBackground (0 to
        // 6). Null strings are turned into "" because StringBuilder.append(null) would write
        // "null" into the signature string.
        mBindAccountTask.execute(
                userId
                , preUserId
                , preDeviceId
                , platform
                , null == accessToken ? "" : accessToken
                , null == puserId ? "" : puserId
                , null == addInfo ? "" : addInfo
        );
    }

    /**
     * Delegates to the shared callback manager singleton, which routes activity results to this
     * handler by request code.
     */
    private void registerCallbackImpl(int requestCode
            , WACallbackManagerImpl.Callback callback) {

        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    // query WA user id
    private List<WAUser> sendQueryWAUserIdRequestAndWaite(String platform, List<WAUser> users)
            throws Exception {

        // Returns null for null or empty input and otherwise a list rebuilt from the map. The
        // public caller filters empty input before it gets here.
        List<WAUser> waUsers = null;

        if (null != users && !users.isEmpty()) {
            waUsers = new ArrayList<>();

            StringBuilder puserIdsBuilder = new StringBuilder();
            // The map is keyed by user id, so duplicate ids collapse to one entry while the joined
            // id list still repeats them. Example: ids "a","b","a" send "a,b,a" and return two
            // users.
            Map<String, WAUser> map = new HashMap<>();

            for (WAUser user : users) {
                map.put(user.getId(), user);
                puserIdsBuilder.append(user.getId()).append(",");
            }

            // Removes the trailing comma, which always exists because the list is non-empty.
            // Example: "a,b," becomes "a,b".
            puserIdsBuilder.deleteCharAt(puserIdsBuilder.lastIndexOf(","));
            String puserIds = puserIdsBuilder.toString();

            StringBuilder signStringBuilder = new StringBuilder();

            // The signature is the concatenation of app id, app key, user id, client id, SDK
            // version, platform and the joined ids, in that order. The app key goes into the
            // digest but is not sent as a parameter, and changing the order changes the digest.
            signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getUserId())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(platform)
                    .append(puserIds)
            ;

            String osign = null;

            // If the digest algorithm is missing, osign stays null and the request is still sent
            // with a null osign.
            try {
                osign = WAUtil.getMD5Hex(signStringBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            Log.d(WASdkConstants.TAG, "WAAccountManager--Query WA user id/sign:" + osign);

            // The parameters are held in a TreeMap, so they stay in key order.
            SortedMap<String, Object> params = new TreeMap<>();
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("os", WASdkProperties.getInstance().getOS());
            params.put("sdkVer", WASdkVersion.SDK_VER);
            params.put("userId", WASdkProperties.getInstance().getUserId());
            params.put("platform", platform);
            params.put("puserIds", puserIds);
            params.put("osign", osign);

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v2/user_list.do";
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, params);
            String jsonStr = httpResult.getResponseData();

            Log.d(WASdkConstants.TAG, "WAAccountManager--Query WA user id/response data:" + jsonStr);

            // A non-200 status or a non-success code is not an error here: the users come back
            // without user ids set.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int flag = jsonObject.optInt("code");

                if (WACallback.CODE_SUCCESS == flag) {
                    JSONArray dataJSONArray = jsonObject.optJSONArray("data");

                    if (null != dataJSONArray) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject idObject = dataJSONArray.getJSONObject(i);

                            if (null != idObject) {
                                String puserId = idObject.optString("puserId");
                                String ghwUserId = idObject.optString("userId");

                                // Sets the user id returned for each puserId on the matching
                                // WAUser, which is the same object that was passed in.
                                map.get(puserId).setGhwUserId(ghwUserId);
                            }
                        }
                    }
                }
            }

            // The order follows the HashMap's values, not the input order.
            waUsers.addAll(map.values());
        }

        return waUsers;
    }

    /**
     * Asks the server for a new account. When the current user id and token are both saved, they
     * are sent along. On success it saves the new account as the current login, with platform
     * "WINGA".
     */
    private class CreateAccountTask extends AsyncTask<String, Integer, WALoginResult> {

        private WACallback<WALoginResult> mmCallback;

        public CreateAccountTask(WACallback<WALoginResult> callback) {

            mmCallback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {

            WALoginResult result = new WALoginResult();

            StringBuilder signStringBuilder = new StringBuilder();

            // The user id and token are read here on the background thread. Both must be non-empty
            // to be added to the signature and the parameters.
            final String waUserId = WASdkProperties.getInstance().getUserId();
            final String waToken = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");

            // Signature order: app id, app key, SDK version, client id, then the token and user id
            // when present. This differs from the parameter order and is fixed by these calls.
            signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
            ;

            if (!StringUtil.isEmpty(waUserId) && !StringUtil.isEmpty(waToken)) {
                signStringBuilder.append(waToken)
                        .append(waUserId)
                ;
            }

            String osign = null;

            try {
                osign = WAUtil.getMD5Hex(signStringBuilder.toString());

            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "WAAccountManager--" +
                        "Create account/Get sign string failed: " + LogUtil.getStackTrace(e));
            }

            LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Create account/sign:" + osign);

            SortedMap<String, Object> requestParamMap = new TreeMap<>();

            requestParamMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParamMap.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParamMap.put("os", WASdkProperties.getInstance().getOS());
            requestParamMap.put("sdkVer", WASdkVersion.SDK_VER);

            if (!StringUtil.isEmpty(waUserId) && !StringUtil.isEmpty(waToken)) {
                requestParamMap.put("userId", waUserId);
                requestParamMap.put("ghwToken", waToken);
            }

            requestParamMap.put("osign", osign);

            String url;
            HttpResult<String> httpResult;

            // Every exception, including I/O and JSON errors, is turned into a CODE_ERROR result
            // carrying the exception text.
            try {
                url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                        + "/v2/new_account.do";

                httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParamMap);

                String jsonStr = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WAAccountManager--" +
                        "Create account/response data:" + jsonStr);

                // On a 200 response, a server code other than success is replaced by CODE_ERROR,
                // keeping only the server's message.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int flag = jsonObject.optInt("code");
                    result.setCode(flag);

                    String msg = jsonObject.optString("msg");

                    if (WACallback.CODE_SUCCESS == flag) {
                        result.setMessage(null == msg ? "Get data success" : msg);

                        final String ghwUserId = jsonObject.optString("userId");
                        final String ghwToken = jsonObject.optString("token");

                        result.setUserId(ghwUserId);
                        result.setToken(ghwToken);
                        // The platform user id and token are set to the new account's own id and
                        // token, so the result looks like a login on the "WINGA" platform.
                        result.setPlatformUserId(ghwUserId);
                        result.setPlatformToken(ghwToken);
                        result.setPlatform("WINGA");
                    } else {
                        result.setCode(WACallback.CODE_ERROR);
                        result.setMessage(null == msg ? "Http request error" : msg);
                    }
                } else {
                    // The body of a non-200 response is still parsed as JSON. A body that is not
                    // JSON raises JSONException, which the catch below turns into CODE_ERROR.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int flag = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(null == msg ? "http request error: " + flag + "--" + msg : msg);
                }
            } catch (Exception e) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WAAccountManager--" +
                        "Create account/error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            // A cancelled task delivers nothing here; the cancel() method has already reported
            // onCancel.
            if (isCancelled()) {
                return;
            }

            // On success, five preference values and the user id in WASdkProperties are updated
            // before the callback, so the callback already sees the new login. Every other code
            // reaches the callback as CODE_ERROR with a null result.
            switch (result.getCode()) {
                case WACallback.CODE_SUCCESS:
                    String ghwPlatform = result.getPlatform();

                    mSharedPrefHelper.saveString("wa_sdk_login_platform", ghwPlatform);
                    mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", result.getUserId());
                    mSharedPrefHelper.saveString("wa_sdk_login_wa_token", result.getToken());
                    mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", result.getPlatformUserId());
                    mSharedPrefHelper.saveString("wa_sdk_login_platform_token", result.getPlatformToken());

                    WASdkProperties.getInstance().setUserId(result.getUserId());

                    if (null != mmCallback) {
                        mmCallback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
                    }

                    break;
                case WACallback.CODE_ERROR:
                    if (null != mmCallback) {
                        mmCallback.onError(WACallback.CODE_ERROR, result.getMessage(), null, null);
                    }

                    break;
                default:
                    if (null != mmCallback) {
                        mmCallback.onError(WACallback.CODE_ERROR, result.getMessage(), null, null);
                    }

                    break;
            }
        }

        /**
         * Reports onCancel at once and then cancels the AsyncTask with interruption, so
         * onPostExecute will not deliver a result afterwards.
         */
        public boolean cancel() {
            if (null != mmCallback) {
                mmCallback.onCancel();
            }

            return cancel(true);
        }
    }

    /**
     * Lists the accounts bound to the current user. Its single optional Boolean parameter asks for
     * guest entries to be left out.
     */
    private class QueryBoundAccountTask extends AsyncTask<Boolean, Integer, WAAccountResult> {

        private WACallback<WAAccountResult> mmCallback;

        public QueryBoundAccountTask(WACallback<WAAccountResult> callback) {

            mmCallback = callback;
        }

        @Override
        protected WAAccountResult doInBackground(Boolean... params) {
            WAAccountResult result = new WAAccountResult();

            final String userId = WASdkProperties.getInstance().getUserId();
            final String waToken = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");

            // With no user id or saved token, no request is made and the result is CODE_NOT_LOGIN.
            // queryBoundAccount then reports it through onError.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(waToken)) {
                result.setCode(WACallback.CODE_NOT_LOGIN);
                result.setMessage("Not login yet");
            } else {
                boolean excludeGuest = false;

                // If the parameter is absent, guest entries are included.
                if (null != params && params.length > 0) {
                    excludeGuest = params[0];
                }

                StringBuilder signStringBuilder = new StringBuilder();

                // Signature order: app id, app key, token, client id, SDK version, user id.
                signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(waToken)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(WASdkVersion.SDK_VER)
                        .append(userId)
                ;

                String osign = null;

                try {
                    osign = WAUtil.getMD5Hex(signStringBuilder.toString());

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Query bound accounts/sign:" + osign);

                SortedMap<String, Object> requestParamMap = new TreeMap<>();

                requestParamMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParamMap.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParamMap.put("os", WASdkProperties.getInstance().getOS());
                requestParamMap.put("sdkVer", WASdkVersion.SDK_VER);
                requestParamMap.put("userId", userId);
                requestParamMap.put("ghwToken", waToken);
                requestParamMap.put("osign", osign);

                String url;
                HttpResult<String> httpResult;

                try {
                    url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                            + "/v2/bind_list.do";

                    httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParamMap);

                    String jsonStr = httpResult.getResponseData();

                    LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Query bound accounts/response data:" + jsonStr);

                    // On a 200 response the server's code is kept as is. This is how a verify
                    // error reaches queryBoundAccount's refresh-and-retry.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setCode(flag);

                        if (WACallback.CODE_SUCCESS == flag) {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);

                            JSONArray dataJSONArray = jsonObject.optJSONArray("data");

                            if (null != dataJSONArray) {
                                for (int i = 0; i < dataJSONArray.length(); i++) {
                                    WAAccount account = new WAAccount();

                                    JSONObject dataJSONObject = dataJSONArray.getJSONObject(i);

                                    String accountPlatFrom = dataJSONObject.optString("platform");

                                    // Example: entries ("GUEST","c1") and ("X","u9") give
                                    // ("WINGA","c1") and ("X","u9") when guests are included, and
                                    // only ("X","u9") when they are excluded.
                                    if (excludeGuest && !StringUtil.isEmpty(accountPlatFrom)
                                            && "GUEST".equals(accountPlatFrom)) {
                                        continue;
                                    }

                                    // Guest accounts are reported as the WINGA platform
                                    if ("GUEST".equals(accountPlatFrom)) {
                                        // BindAccountTask turns "WINGA" back into "GUEST" before
                                        // sending, so the rename is reversed on the way out.
                                        accountPlatFrom = "WINGA";
                                    }

                                    account.setPlatform(accountPlatFrom);
                                    account.setPlatformUserId(dataJSONObject.optString("puserId"));

                                    result.add(account);
                                }
                            }
                        } else {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Get data failed" : msg);
                        }
                    } else {
                        // For a non-200 response the message combines the body's code and msg.
                        // Example: code 7 with msg "bad" gives "Query bound account error:
                        // 7---bad", and an empty msg leaves off the "---" part.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setMessage("Query bound account error: " + flag
                                + (StringUtil.isEmpty(msg) ? "" : ("---" + msg)));
                    }
                } catch (IOException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());

                    e.printStackTrace();
                } catch (JSONException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());

                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAAccountResult result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }

            // Only CODE_SUCCESS delivers the account list. Any other code goes to onError with the
            // task's code and message, and the list is dropped.
            switch (result.getCode()) {
                case WACallback.CODE_SUCCESS:
                    if (null != mmCallback) {
                        mmCallback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
                    }
                    break;
                default:
                    if (null != mmCallback) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }

                    break;
            }
        }

        /**
         * Reports onCancel and cancels the AsyncTask with interruption. No field holds this task,
         * so only code holding the task object can call this.
         */
        public boolean cancel() {
            if (null != mmCallback) {
                mmCallback.onCancel();
            }

            return cancel(true);
        }
    }

    /**
     * Sends the bind request. The String parameters are, in order: user id, previous user id,
     * previous platform, target platform, access token, platform user id and an optional extra
     * info string. binding always passes all seven, with nulls already replaced by "".
     */
    private class BindAccountTask extends AsyncTask<String, Integer, WABindResult> {

        private WABindCallback mmCallback;

        public BindAccountTask(WABindCallback callback) {

            mmCallback = callback;
        }

        @Override
        protected WABindResult doInBackground(String... params) {

            WABindResult result = new WABindResult();

            if (null == params || params.length < 5) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage("Parameters error");
            } else {
                final String waUserId = params[0];
                String preWAUserId = params[1];
                String prePlatFrom = params[2];
                final String platform = params[3];

                // Reverses the rename done in QueryBoundAccountTask, so the server receives
                // "GUEST" for guest bindings.
                if ("WINGA".equals(prePlatFrom)) {
                    prePlatFrom = "GUEST";
                }

                // In the rebind login flow, with the previous platform the same as the target, the
                // previous user id is replaced by the current one. Example: prePlatFrom "X",
                // platform "X" and LOGIN_FLOW_TYPE_REBIND send the current user id as preUserId.
                final int loginFlow = mSharedPrefHelper.getInt(
                        "wa_sdk_login_flow", WAConstants.LOGIN_FLOW_TYPE_DEFAULT);

                if (!StringUtil.isEmpty(prePlatFrom)
                        && prePlatFrom.equals(platform)
                        && loginFlow == WAConstants.LOGIN_FLOW_TYPE_REBIND) {
                    preWAUserId = waUserId;
                }

                final String accessToken = params[4];
                final String platformUserId = params[5];
                // The seventh element is optional and defaults to an empty string.
                final String addInfo = params.length > 6 ? params[6] : "";

                result.setAccessToken(accessToken);
                result.setPlatform(platform);

                StringBuilder signStringBuilder = new StringBuilder();

                // One timestamp value is used for both the signature and the "ots" parameter, so
                // the two always match.
                final long timestamp = WAUtil.getCurrentTimestamp();

                // Signature order: app id, app key, access token, client id, extra info,
                // timestamp, platform, previous platform, previous user id, SDK version, user id.
                // The platform user id is sent as a parameter but is not part of the signature.
                signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(accessToken)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(addInfo)
                        .append(timestamp)
                        .append(platform)
                        .append(prePlatFrom)
                        .append(preWAUserId)
                        .append(WASdkVersion.SDK_VER)
                        .append(waUserId)
                ;

                String osign = null;

                try {
                    osign = WAUtil.getMD5Hex(signStringBuilder.toString());

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Bind account/sign:" + osign);

                SortedMap<String, Object> requestParamMap = new TreeMap<>();

                requestParamMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParamMap.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParamMap.put("os", WASdkProperties.getInstance().getOS());
                requestParamMap.put("sdkVer", WASdkVersion.SDK_VER);
                requestParamMap.put("ots", timestamp);
                requestParamMap.put("userId", waUserId);
                requestParamMap.put("preUserId", preWAUserId);
                requestParamMap.put("prePlatform", prePlatFrom);
                requestParamMap.put("platform", platform);
                requestParamMap.put("accessToken", accessToken);
                requestParamMap.put("puserId", platformUserId);
                requestParamMap.put("extInfo", addInfo);
                requestParamMap.put("osign", osign);

                String url;
                HttpResult<String> httpResult;

                try {
                    url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                            + WASdkConstants.URL_BINDING_ACCOUNT;

                    httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParamMap);

                    String jsonStr = httpResult.getResponseData();

                    LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Bind account/response data:" + jsonStr);

                    // On a 200 response the server's code is kept, and on success the bound
                    // platform user id returned by the server is stored in the result.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setCode(flag);

                        if (WACallback.CODE_SUCCESS == flag) {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Binding account success" : msg);
                            result.setPlatformUserId(jsonObject.optString("puserId"));
                        } else {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Binding account failed" : msg);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setCode(WACallback.CODE_ERROR);
                        // An empty server msg is replaced by a composed text containing the body's
                        // code.
                        result.setMessage(StringUtil.isEmpty(msg)
                                ? ("Bidding account error: " + flag + "--" + msg)
                                : msg);
                    }
                } catch (IOException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());

                    e.printStackTrace();
                } catch (JSONException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());

                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(WABindResult result) {
            super.onPostExecute(result);

            // A cancelled task clears the stored reference and delivers nothing more; cancel() has
            // already reported onCancel.
            if (isCancelled()) {
                mBindAccountTask = null;
                return;
            }

            // Success and these four failure codes keep their own value. Every other code reaches
            // the callback as CODE_ERROR, and failures always carry a null result.
            switch (result.getCode()) {
                case WACallback.CODE_SUCCESS:
                    if (null != mmCallback) {
                        mmCallback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
                    }
                    break;
                case WACallback.CODE_ERROR:
                case WACallback.CODE_PLATFORM_BOUND_ALREADY:
                case WACallback.CODE_USER_NOT_FOUND:
                case WACallback.CODE_ACCOUNT_BOUND_BY_OTHERS:
                    if (null != mmCallback) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (null != mmCallback) {
                        mmCallback.onError(WACallback.CODE_ERROR, result.getMessage(), null, null);
                    }
                    break;
            }

            // Cleared after delivery so cancelBinding does not act on a task that has already
            // finished.
            mBindAccountTask = null;
        }

        /**
         * Reports onCancel, drops the stored reference and cancels the AsyncTask with
         * interruption.
         */
        public boolean cancel() {
            if (null != mmCallback) {
                mmCallback.onCancel();
            }

            mBindAccountTask = null;

            return cancel(true);
        }
    }

    /**
     * Sends the unbind request for one platform account. Its String parameters are the platform
     * and the platform user id, in that order.
     */
    private class UnbindAccountTask extends AsyncTask<String, Integer, WAResult> {

        private WACallback<WAResult> mmCallback;

        public UnbindAccountTask(WACallback<WAResult> callback) {

            mmCallback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {

            WAResult result = new WAResult();

            if (null == params || params.length < 2) {
                result.setCode(WACallback.CODE_ERROR);
                result.setMessage("Parameters error");
            } else {
                final String platform = params[0];
                final String platformUserId = params[1];

                final String waUserId = WASdkProperties.getInstance().getUserId();
                final String waToken = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");

                // A missing user id or token returns CODE_NOT_LOGIN without a request.
                // unBindAccount reports it through onError.
                if (StringUtil.isEmpty(waUserId) || StringUtil.isEmpty(waToken)) {
                    result.setCode(WACallback.CODE_NOT_LOGIN);
                    result.setMessage("Not login yet");

                    return result;
                }

                StringBuilder signStringBuilder = new StringBuilder();

                // Signature order: app id, app key, client id, token, platform, platform user id,
                // SDK version, user id.
                signStringBuilder.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(waToken)
                        .append(platform)
                        .append(platformUserId)
                        .append(WASdkVersion.SDK_VER)
                        .append(waUserId)
                ;

                String osign = null;

                try {
                    osign = WAUtil.getMD5Hex(signStringBuilder.toString());

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Unbind account/sign:" + osign);

                SortedMap<String, Object> requestParamMap = new TreeMap<>();

                requestParamMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParamMap.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParamMap.put("os", WASdkProperties.getInstance().getOS());
                requestParamMap.put("sdkVer", WASdkVersion.SDK_VER);
                requestParamMap.put("userId", waUserId);
                requestParamMap.put("ghwToken", waToken);
                requestParamMap.put("platform", platform);
                // The key is spelled "pUserId" here, unlike "puserId" in the bind request. Each
                // key is sent exactly as written.
                requestParamMap.put("pUserId", platformUserId);
                requestParamMap.put("osign", osign);

                String url;
                HttpResult<String> httpResult;

                try {
                    url = WASdkProperties.getInstance().getSdkRequestBaseUrl()
                            + "/v2/disbind.do";

                    httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParamMap);

                    String jsonStr = httpResult.getResponseData();

                    LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Unbind account/response data:" + jsonStr);

                    // On a 200 response the server's code is kept, so a verify error reaches
                    // unBindAccount's refresh-and-retry.
                    if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setCode(flag);

                        if (WACallback.CODE_SUCCESS == flag) {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account success" : msg);
                        } else {
                            result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account failed" : msg);
                        }
                    } else {
                        // For a non-200 response the message combines the body's code and msg,
                        // following the same pattern as the bound-account query.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int flag = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        result.setMessage("Unbind account error: " + flag
                                + (StringUtil.isEmpty(msg) ? "" : ("---" + msg)));
                    }
                } catch (IOException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                } catch (JSONException e) {
                    result.setCode(WACallback.CODE_ERROR);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);

            // Returns without clearing the stored task reference; cancelUnBinding clears it after
            // calling cancel.
            if (isCancelled()) {
                return;
            }

            switch (result.getCode()) {
                case WACallback.CODE_SUCCESS:
                    if (null != mmCallback) {
                        mmCallback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
                    }
                    break;
                default:
                    if (null != mmCallback) {
                        mmCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }

            // Cleared after delivery so cancelUnBinding does not act on a finished task.
            mUnbindAccountTask = null;
        }

        /**
         * Reports onCancel and then cancels the AsyncTask with interruption. Unlike
         * BindAccountTask.cancel, it leaves the stored reference for the caller to clear.
         */
        public boolean cancel() {
            if (null != mmCallback) {
                mmCallback.onCancel();
            }

            return cancel(true);
        }
    }
}
