/*
 * Signs a player in with a Google account and, unless only the platform login is wanted, passes
 * the Google identity on to the WA user component to get a WA session. A login asks for the
 * accounts permission, connects a lazily built GoogleApiClient and opens the Google sign-in
 * screen; its result comes back through handlers the constructor registers with WACallbackManager
 * under two request codes. A background task then matches the signed-in email to a device account,
 * fetches an OAuth token and reports on the main thread. One shared instance holds the current
 * activity, callback and resolving flag, so a new login replaces the callback of one still
 * running. initialize must run first, because it supplies the preferences and WA component that
 * logout and the WA step read.
 */
package com.wa.sdk.gg.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public class WAGGLogin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    private static WAGGLogin mInstance;

    /**
     * Both codes come from the callback manager's offset table. The constructor registers a
     * handler under each, and every sign-in or resolution screen launched here uses one of the
     * two, so its result returns to those handlers.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT =
            WACallbackManagerImpl.RequestCodeOffset.GoogleLoginPickAccount.toRequestCode() ;
    private static final int REQUEST_RESOLVE_ERROR =
            WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode() ;

    /**
     * Callback of the login in progress. Each login overwrites it and logout clears it, so results
     * that reach the mCallback checks after logout are not reported.
     */
    private WACallback<WALoginResult> mCallback= null;
    /**
     * Activity from the latest login. It launches the sign-in and resolution screens, feeds
     * AccountManager and GoogleAuthUtil, and builds the client the first time.
     */
    private Activity mActivity  = null;
    /**
     * True while a resolution screen or error dialog is up, so another connection failure does not
     * open a second one. The result handlers and dialog listeners reset it.
     */
    private boolean mResolvingError = false ;
    /**
     * Built only when null in loginByGetAccountName, so it keeps the activity of the login that
     * first built it.
     */
    public GoogleApiClient mGoogleApiClient ;
    private boolean mInitialized = false ;
    /**
     * When true, login ends with the Google result; when false, it goes on to the WA login.
     */
    private boolean mOnlyLoginPlatform = false ;
    /**
     * Set only after a successful token fetch; getAccountInfo reports it.
     */
    private WAUser mUser = null ;
    private WAIUser mWAUser ;

    /**
     * Null until initialize runs; logout does nothing while it is null.
     */
    private WASharedPrefHelper mSharedPrefHelper ;


    private Object mWALoginObject = null ;

    private WAGGLogin() {
        // Handles the sign-in screen and the sign-in-required or invalid-account resolutions. An
        // OK with a signed-in account goes back to loginByGetAccountName with that account, which
        // starts the token task. A failed result or a missing account reports 400, and a cancel
        // reports onCancel.
        registerCallbackImpl(REQUEST_CODE_PICK_ACCOUNT, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Reset first, so a later connection failure can start a new resolution.
                mResolvingError = false ;
                switch (resultCode){
                    case Activity.RESULT_OK:
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        if (result != null && result.isSuccess()) {
                            GoogleSignInAccount acct = result.getSignInAccount();
                            if (acct == null) {
                                if (mCallback != null) {
                                    mCallback.onError(400, "Login failed", null, null);
                                    clearDefaultAccount();
                                }
                            }else {
                                loginByGetAccountName(acct);
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onError(400, "Login failed", null, null);
                                clearDefaultAccount();
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        clearDefaultAccount() ;
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                        break;
                    default:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }

                // Returning true marks this request code's result as handled.
                return true ;
            }
        });

        // Handles other connection resolutions and the recovery screen opened by the token task.
        // OK restarts the flow with no account, which connects or reopens the sign-in screen.
        registerCallbackImpl(REQUEST_RESOLVE_ERROR, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mResolvingError = false ;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        loginByGetAccountName(null) ;
                        break;
                    case Activity.RESULT_CANCELED:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                        break;
                    default:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Creates the single instance lazily under the class lock; the first call also registers both
     * result handlers.
     */
    public static WAGGLogin getInstance() {
        synchronized (WAGGLogin.class) {
            if (mInstance == null) {
                mInstance = new WAGGLogin();
            }
        }

        return mInstance ;
    }

    /**
     * The body runs only once, so later calls, even with another context, change nothing. The WA
     * component may come back null; loginWA then reports an error and logoutWA does nothing.
     */
    public void initialize(Context context){
        if (!mInitialized) {
            mSharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config") ;
            mWAUser = WAComponentFactory.createComponent("WINGA", "USR");
            if (mWAUser != null) {
                mWAUser.initialize(context);
            }
            mInitialized = true;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(WAGGConstants.TAG, "WAGGLogin--on service connected");

        loginByGetAccountName(null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect() ;
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e(WAGGConstants.TAG, "WAGGLogin--on service connect failed");
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    // Set before launching, so failures while the screen is up are ignored.
                    mResolvingError = true ;
                    if (ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode() || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode()) {
                        connectionResult.startResolutionForResult(mActivity, REQUEST_CODE_PICK_ACCOUNT);
                    }else {
                        connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                    }

                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.

                    if(mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                Dialog dialog  = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, connectionResult.getErrorCode(), REQUEST_RESOLVE_ERROR);
                // No dialog exists for this error code, so the failure goes straight to the
                // caller.
                if (dialog == null) {
                    if (mCallback != null) {
                        mCallback.onError(400, "Connection failed with no resolution", null, null);
                    }

                }else {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mResolvingError = false ;
                            if (mCallback != null) {
                                mCallback.onCancel();
                            }
                        }
                    });
                    // A cancel has reported already, and an accepted fix reports through the
                    // resolve-error handler, so dismissing only clears the flag.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mResolvingError = false ;
                        }
                    });

                    dialog.show();
                    // Keeps further failures from stacking dialogs until a listener clears the
                    // flag.
                    mResolvingError = true;
                }
            }
        }
    }


    /**
     * Stores the mode, activity and callback that the handlers and task read, then checks
     * GET_ACCOUNTS, which the token task needs to list device accounts. Granted continues the
     * flow, denied reports -204, and a cancel is passed through.
     */
    public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback){
        mOnlyLoginPlatform = onlyLoginPlatform ;
        mActivity = activity ;
        mCallback = callback ;

        WACommonProxy.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS", new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] authorizations) {
                // Only one permission is requested, so index 0 is GET_ACCOUNTS.
                if (authorizations[0]) {
                    loginByGetAccountName(null);
                }else {
                    if (callback != null) {
                        callback.onError(-204, "Need permission \"android.permission.GET_ACCOUNTS\"", null, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Clears the chosen Google account and drops the callback and mode. It logs out of WA only
     * when the stored last platform is GOOGLE, so a WA session from another platform is kept.
     */
    public void logout() {
        if (mSharedPrefHelper != null) {
            clearDefaultAccount() ;
            mCallback = null ;
            mOnlyLoginPlatform = false ;

            String oldLogin = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
            if ("GOOGLE".equals(oldLogin)) {
                logoutWA();
            }
        }
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Maps Play services availability to SDK codes. For example, SERVICE_MISSING gives -301,
        // SUCCESS gives 200, and any status not listed gives 400.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ;
        int googleCode ;
        switch (code) {
            case ConnectionResult.SUCCESS:
                googleCode = 200 ;
                break;
            case ConnectionResult.SERVICE_MISSING:
                googleCode = -301 ;
                break;
            case ConnectionResult.SERVICE_UPDATING:
                googleCode = -302 ;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googleCode = -303 ;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                googleCode = -304 ;
                break;
            case ConnectionResult.SERVICE_INVALID:
                googleCode = -305 ;
                break;
            default:
                googleCode = 400 ;
                break;
        }

        return googleCode ;
    }

    public void getAccountInfo(WACallback<WAUser> callback) {
        // Answers from mUser without calling Google; a null callback means nothing happens.
        if (callback != null) {
            if (mUser == null) {
                callback.onError(400, "Not login by google account", null, null);
            }else {
                callback.onSuccess(200, "Get google account info success", mUser);
            }
        }
    }

    private void registerCallbackImpl(int requestForLogin, WACallbackManagerImpl.Callback callback) {
        WACallbackManager callbackManager = WACallbackManager.getInstance() ;
        callbackManager.registerCallbackImpl(requestForLogin, callback);
    }

    /**
     * Advances the flow by client state. Connected with no account, it opens the sign-in screen;
     * connected with an account, it starts the token task; neither connected nor connecting, it
     * connects; already connecting, it reports 400. A first login runs: build the client, connect,
     * onConnected, sign-in screen, pick-account handler, back here with the account, token task.
     */
    private void loginByGetAccountName(GoogleSignInAccount acct) {
        if (mGoogleApiClient == null) {

            // The email requested here is what the token task matches against device accounts.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"), new Scope("profile"))
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        if (mGoogleApiClient.isConnected()) {
            if (acct == null) {
                // Start the Google sign-in flow
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                mActivity.startActivityForResult(signInIntent, REQUEST_CODE_PICK_ACCOUNT);
            }else {
                new RetrieveLoginResultTask().execute(acct);
            }
        }else if(!mGoogleApiClient.isConnecting()) {
            // Re-registers because clearDefaultAccount unregisters this instance. Without it, the
            // connection would finish without onConnected and the sign-in screen would never open.
            mGoogleApiClient.registerConnectionCallbacks(this) ;
            mGoogleApiClient.connect();
        }else {
            // Sign in failed
            if (mCallback != null) {
                mCallback.onError(400, "Login failed with unknown error.", null, null);
            }
        }
    }

    /**
     * Runs the token fetch off the main thread, because GoogleAuthUtil calls block and must not
     * run there. onPostExecute then handles the result on the main thread.
     */
    private class RetrieveLoginResultTask extends AsyncTask<GoogleSignInAccount, Void, WALoginResult> {

        @Override
        protected WALoginResult doInBackground(GoogleSignInAccount... params) {
            WALoginResult result = new WALoginResult() ;
            result.setPlatform("GOOGLE") ;
            GoogleSignInAccount account = params[0] ;
            try {
                Account accountObject = null ;
                AccountManager accountManager = AccountManager.get(mActivity);
                // Lists the device's Google accounts and picks the one whose name equals the
                // signed-in email exactly.
                Account accounts[] = accountManager.getAccountsByType("com.google");
                for (Account acc : accounts) {
                    if (acc.name.equals(account.getEmail())){
                        accountObject = acc;
                        break;
                    }
                }
                // With no matching device account, no token is requested and the result is a 400.
                if (accountObject == null) {

                    result.setCode(400);
                    result.setMessage("GoogleLogin failed--Get account failed");
                    return result ;
                }

                String userId = account.getId();
                // When the sign-in account has no id, the id is looked up by email instead.
                if (StringUtil.isEmpty(userId)) {
                    userId = GoogleAuthUtil.getAccountId(mActivity, account.getEmail()) ;
                }

                String token = GoogleAuthUtil.getToken(mActivity, accountObject, "oauth2:https://www.googleapis.com/auth/plus.login");
                // A null or empty token counts as failure (400), not success.
                if (token != null && !"".equals(token)) {
                    result.setCode(200);
                    result.setMessage("GoogleLogin success");
                    result.setPlatformUserId(userId);
                    result.setPlatformToken(token);
                    // The display name travels in the result's user id field; onPostExecute turns
                    // it into the user's name.
                    result.setUserId(account.getDisplayName()) ;
                }else {
                    result.setCode(400);
                    result.setMessage("GoogleLogin failed: token is null");
                }
            } catch (UserRecoverableAuthException userAuthEx) {
                // The recovery screen is launched on the UI thread, and code 401 tells
                // onPostExecute to wait. Its result reaches the resolve-error handler, which
                // restarts the flow.
                final Intent intent = userAuthEx.getIntent();
                if (intent != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.startActivityForResult(intent, REQUEST_RESOLVE_ERROR);
                        }
                    });
                    result.setCode(401);
                    result.setMessage("UserRecoverableAuthException, login again");
                }else {
                    result.setCode(400);
                    result.setMessage("GoogleLogin failed--UserRecoverableAuthException: " + userAuthEx.getMessage() + "\n" + LogUtil.getStackTrace(userAuthEx));
                }
            } catch (GoogleAuthException e) {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--GoogleAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--Exception: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            clearDefaultAccount() ;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            super.onPostExecute(result);

            // 401 waits for recovery and 200 continues. 400 and every other code clear the account
            // and report the task's message.
            switch (result.getCode()) {
                case 401:
                    // Recovery activity was started; the login continues from its result
                    break;
                case 200:
                    // Clears the chosen account, so the next sign-in screen asks for an account
                    // again.
                    clearDefaultAccount() ;
                    mUser = new WAUser() ;
                    mUser.setId(result.getPlatformUserId());
                    mUser.setPlatform("GOOGLE");
                    mUser.setName(result.getUserId());
                    mUser.setPicture(result.getToken());
                    if (mOnlyLoginPlatform) {
                        if(mCallback != null) {
                            mCallback.onSuccess(200, "Login google account success\"", result);
                        }
                    }else {
                        // Stored WA credentials are reused only when the last platform was Google
                        // and the stored account equals this result's platform user id. Otherwise they are
                        // removed, so another account's session is never sent.
                        String oldLogin = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
                        String oldLoginAccount = mSharedPrefHelper.getString("wa_sdk_login_platform_user_id", "");
                        String waUserId = "";
                        String waToken = "";

                        // For example, a stored platform of GOOGLE with stored id 123 and result
                        // id 123 reuses the WA id and token. A result id of 456 deletes them and
                        // sends empty strings.
                        if ("GOOGLE".equals(oldLogin) && oldLoginAccount.equals(result.getPlatformUserId())) {
                            waUserId = mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
                            waToken = mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
                        } else {
                            mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
                            mSharedPrefHelper.remove("wa_sdk_login_wa_token");
                        }
                        // Empty WA credentials ask for a fresh WA login from the Google id and
                        // token; stored ones resume the earlier session.
                        loginWA(waUserId, waToken, "GOOGLE", result.getPlatformUserId(), result.getPlatformToken(), new WACallback<WALoginResult>() {
                            @Override
                            public void onSuccess(int code, String message, WALoginResult obj) {
                                if (mCallback != null) {
                                    // A success with no result object is turned into a 400, so the
                                    // caller never gets a null result with success.
                                    if (obj == null) {
                                        mCallback.onError(400, "Unknown error", null, null);
                                    }else {
                                        mCallback.onSuccess(code, message, obj);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (mCallback != null) {
                                    mCallback.onCancel();
                                }
                            }

                            @Override
                            public void onError(int code, String message, WALoginResult obj, Throwable throwable) {
                                if (mCallback != null) {
                                    // The error result gets the Google platform, id and token, so
                                    // the caller still holds the Google identity after a WA
                                    // failure.
                                    if (obj != null) {
                                        obj.setPlatform("GOOGLE");
                                        obj.setPlatformUserId(result.getPlatformUserId());
                                        obj.setPlatformToken(result.getPlatformToken());
                                    }
                                    mCallback.onError(code, message, obj, throwable);
                                }
                            }
                        });
                    }
                    break;
                case 400:
                    clearDefaultAccount() ;
                    LogUtil.e(WAGGConstants.TAG, "WAGGLogin--login error:" + result.getMessage());
                    if(mCallback != null) {
                        mCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    clearDefaultAccount() ;
                    LogUtil.e(WAGGConstants.TAG, "WAGGLogin--login error:" + result.getMessage());
                    if(mCallback != null) {
                        mCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }
        }
    }

    private void clearDefaultAccount() {
        // Acts only while connected. It unregisters first so the reconnect does not fire
        // onConnected, which would reopen the sign-in screen; loginByGetAccountName registers
        // again before its next connect.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.unregisterConnectionCallbacks(this) ;
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    private void loginWA(String waSdkUserId, String token, String platform, String thirdPlatformUserId, String thirdPlatformToken, WACallback<WALoginResult> callback) {
        // Reports 400 when no WA component exists, which happens when initialize was skipped or
        // the factory returned null; otherwise it passes both credential pairs on.
        if (mWAUser == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
        }else {
            mWAUser.loginWA(waSdkUserId, token, platform, thirdPlatformUserId, thirdPlatformToken, callback, null);
        }
    }

    private void logoutWA(){
        // Does nothing when no WA component was created.
        if (mWAUser != null) {
            mWAUser.logout();
        }
    }
}
