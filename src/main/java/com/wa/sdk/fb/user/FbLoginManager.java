/*
 * Wraps the Facebook LoginManager: the constructor registers FbLoginCallback on its own
 * CallbackManager and an ActivityResultAdapter under the Login request code, login turns a scope
 * JSON into a read or publish login, and requestAccount checks the current token against the saved
 * WA login. initialize must run before requestAccount can compare accounts and before loginWA can
 * reach the WA user component.
 */
package com.wa.sdk.fb.user;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.user.WAIUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Singleton for the Facebook login. Each login replaces the stored callback; its result arrives
 * under Facebook's Login request code, and without onlyLoginPlatform the Facebook token is then
 * exchanged for a WA session.
 */
public class FbLoginManager {
    private static FbLoginManager instance;

    /**
     * Created once with the singleton, so the login callback stays registered on it.
     */
    final CallbackManager callbackManager = CallbackManager.Factory.create();
    WACallback loginCallback;
    boolean onlyLoginPlatform;
    private WASharedPrefHelper prefs;
    private WAIUser waUser;

    private FbLoginManager() {
        LoginManager.getInstance().registerCallback(callbackManager, new FbLoginCallback(this));
        WACallbackManager.getInstance().registerCallbackImpl(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new ActivityResultAdapter(this));
    }

    public static synchronized FbLoginManager getInstance() {
        if (instance == null) {
            instance = new FbLoginManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (prefs == null) {
            prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
            // Both are set only on the first call; later calls with another context change
            // nothing.
            waUser = WAComponentFactory.createComponent("WINGA", "USR");
        }
    }

    /**
     * scopeJson, e.g. {"permissionType":"read","permissions":["user_friends"]}, names the
     * permissions to ask for; without it public_profile is asked for.
     */
    public void login(Activity activity, boolean onlyLoginPlatform, WACallback callback, String scopeJson) {
        // Stored for FbLoginCallback, which reads them when the result arrives; a newer login
        // replaces them.
        this.onlyLoginPlatform = onlyLoginPlatform;
        this.loginCallback = callback;
        List<String> permissions = new ArrayList<>();
        boolean publish = false;
        if (!StringUtil.isEmpty(scopeJson)) {
            try {
                JSONObject scope = new JSONObject(scopeJson);
                // Example: {"permissionType":"publish","permissions":["publish_actions"]} gives a
                // publish login asking for publish_actions; any other type is a read login.
                publish = "publish".equals(scope.optString("permissionType"));
                JSONArray array = scope.optJSONArray("permissions");
                // A missing permissions array adds nothing.
                for (int i = 0; array != null && i < array.length(); i++) {
                    permissions.add(array.optString(i));
                }
            } catch (JSONException e) {
                // Bad JSON is only logged and the login goes on as a read login with
                // public_profile.
                LogUtil.e(SdkTag.tag, "FbLoginManager--bad login scope: " + scopeJson);
            }
        }
        // An empty list, from no scope, bad JSON or an empty array, falls back to public_profile.
        if (permissions.isEmpty()) {
            permissions.add("public_profile");
        }
        if (publish) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void getAccountInfo(Activity activity, WACallback callback) {
        requestAccount(null, new LoginCompletionCallback(this, callback, activity));
    }

    /**
     * The session check: -207 without a Facebook token, -211 when the token's user is not the
     * Facebook user of the WA login, -204 when a permission is missing, else success.
     */
    public void requestAccount(Collection<String> permissions, WACallback callback) {
        // The checks run in order and only the first that fails is reported; callback must not be
        // null.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(WACallback.CODE_NOT_LOGIN_WITH_PLATFORM, "Not login with facebook", null, null);
        } else if (prefs != null && "FACEBOOK".equals(prefs.getString("wa_sdk_login_platform", ""))
                && !token.getUserId().equals(prefs.getString("wa_sdk_login_platform_user_id", token.getUserId()))) {
            // The saved user id defaults to the token's own id, so a missing id, or a WA login on
            // another platform, passes this check.
            callback.onError(WACallback.CODE_PLATFORM_ACCOUNT_NOT_MATCH, "Facebook account does not match the login account", null, null);
        } else if (permissions != null && !token.getPermissions().containsAll(permissions)) {
            // A null permission list skips the check; otherwise every permission must be in the
            // token, e.g. asking for user_friends with only public_profile granted fails.
            callback.onError(WACallback.CODE_NO_PERMISSION, "Need facebook permission " + permissions, null, null);
        } else {
            callback.onSuccess(WACallback.CODE_SUCCESS, "Facebook session valid", null);
        }
    }

    public int getResponseCode(GraphResponse response) {
        // 200 for a response without error, else the error's HTTP status code.
        return response.getError() == null ? 200 : response.getError().getRequestStatusCode();
    }

    void loginWA(AccessToken token, WACallback callback) {
        if (waUser == null) {
            // waUser stays null until initialize has run.
            callback.onError(WACallback.CODE_ERROR, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
        } else {
            // The WA login gets empty first two arguments and the Facebook user id and token as
            // the platform credentials.
            waUser.loginWA("", "", "FACEBOOK", token.getUserId(), token.getToken(), callback, null);
        }
    }
}
