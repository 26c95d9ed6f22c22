package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.HashMap;
import java.util.List;

/**
 * User management SDK interface<br/>
 */
public abstract class WAIUser {

    /**
     * initialize
     *
     * @param context context object
     */
    public abstract void initialize(Context context);

    /**
     * Login (suitable for third-party login)
     *
     * @param activity activity to operate
     * @param enableCache whether to use the login cache
     * @param callback callback function
     * @param extInfo Extended fields, add extension configuration items according to channel requirements
     */
    public abstract void login(Activity activity, boolean enableCache, WACallback<WALoginResult> callback, String extInfo);

    /**
     * Login with a WA account forwarded from a third party login
     * @param channel    wa channel name
     * @param token      wa unified token
     * @param plat       actual login channel platform，if use wa login, it is empty
     * @param platformId User id after the third party login
     * @param platToken  User token after the third party login
     * @param callback callback function
     * @param extInfo Extended fields, add extension configuration items according to channel requirements
     */
    public void loginWA(String channel, String token, String plat, String platformId, String platToken, WACallback<WALoginResult> callback, String extInfo) {

    }

    /**
     * Login using WA account system UI (applicable to non-third-party import scenarios)
     * @param activity activity to operate
     * @param enableCache Whether to automatically cache the last login user ID and state
     * @param callback callback function
     */
    public void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> callback) {
    }

    /**
     * Clear the cached user ID and token, which does not include WALoginRegisterAccountActivity
     */
    public void clearLoginCache() {

    }

    /**
     * Bind account<br/>
     *
     * @param activity activity to operate
     * @param platform platform to bind
     * @param extInfo extended info
     * @param callback callback function
     */
    public void bindingAccount(Activity activity, String platform, String extInfo, WABindCallback callback) {
    }

    /**
     * Query and bind the account information of wa<br/>
     * Will return to the bound third parties (WeChat, Facebook)<br/>
     * Whether it includes guests, you can query whether there is a bound third-party by filterGuest parameter
     */
    public void queryBoundAccount(boolean filterGuest, WACallback<WAAccountResult> callback){
    }

    /**
     * Unbind account<br/>
     * @param channel third-party platform name
     * @param platformUserId Third party user ID (as returned by queryBoundAccount)
     * @param callback callback function
     */
    public void unBindAccount(String channel, String platformUserId, WACallback<WAResult> callback){
    }

    /**
     * Passes the entry context and intent to the login module
     *
     * @param context context object
     * @param intent entry intent
     */
    public void entryLoginInit(Context context, Intent intent) {
    }

    /**
     * Create a new account (require the upper layer to perform operations such as logout and cache cleaning)
     *
     * @param callback callback function
     */
    public void createNewAccount(WACallback<WALoginResult> callback){
    }

    /**
     * Query the WA user IDs of the given platform users and wait for the result
     *
     * @param platform platform of the users
     * @param users users to be queried
     * @return List<WAUser> return the queried users
     */
    public List<WAUser> queryWAUserIdAndWaite(String platform, List<WAUser> users) {
        // Every non-abstract method in this class is an empty default. A channel that does not
        // override one does nothing and never calls the callback it was given, so the caller gets
        // no result and no error. Without an override, this query returns null rather than an
        // empty list, so callers must check for null before iterating the result. Only initialize,
        // login, onActivityResult and logout have to be implemented by each channel.
        return null;
    }

    /**
     * Used to open the first-level page of the WA account manager (list of bound accounts, account security center, forget password, account switching, etc.)
     * @param activity activity to operate
     * @param callback callback function
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
    }

    /**
     * Used to obtain the current user's account information, such as to obtain the user name on the game's userInfo page, where to obtain the avatar, etc.
     * For third-party user information, please call the interface provided by the third party on your own
     *
     * @param activity activity to operate
     * @param callback callback function
     */
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
    }

    /**
     * Change the current account's login
     *
     * @param activity activity to operate
     * @param callback callback function
     */
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
    }

    /**
     * Query the login state of the current user
     *
     * @param activity activity to operate
     * @param callback callback function
     */
    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {
    }

    /**
     * Set the listening of the float window to switch accounts
     *
     * @param callback, after successfully logging out of the account, you can initiate the login process through the
     *     method {@link WAIUser#login(Activity, boolean, WACallback, String)}
     */
    public void setSuspendWindowChangeAccountListener(WACallback<WAResult> callback) {
    }


    /**
     * Set the listening after the session expires
     *
     * @param callback listens to the callback
     */
    public void setSessionInvalidListener(WACallback<WAResult> callback) {
    }

    /**
     * Set the data that needs to be obtained, and upload the data
     *
     * @param type submit type
     * @param extendMap submit data
     */
    public void submitExtendData(String type, HashMap<String, Object> extendMap) {
    }

    /**
     * Called in the GameActivity callback for onActivityResult
     *
     * @param requestCode ActivityResult request code
     * @param resultCode ActivityResult result code
     * @param data Intent
     * @return Returns false if the current channel does not need to process
     * onActivityResult
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode,
        Intent data);


    /**
     * logout
     */
    public abstract void logout();
}
