package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Static facade over the user management ("USR") components. Each call asks WAComponentFactory for
 * the component of a platform and forwards to it. Calls tied to the WA account system always
 * target "WINGA"; the rest use the platform the caller passes.
 */
public final class WAUserProxy {

    /**
     * Availability depends only on whether the factory yields a non-null USR component for the
     * channel; the created instance is not kept.
     */
    public static boolean isAvailable(String channel) {
        WAIUser instance = WAComponentFactory
                .createComponent(channel, "USR");
        return instance != null;
    }

    /**
     * Query the currently used platform
     *
     * @return Currently used platform
     */
    public static String getCurrChannel() {
        // Stays empty when no USR component is configured. If WINGA is the only one, WINGA is
        // returned; otherwise the first non-WINGA platform in the map's iteration order wins.
        String userPlatform = "";
        //Read the components of the user management module
        Map<String, WAComponent> waComponentMap = WASdkProperties.getInstance()
            .getComponentsByModule("USR");
        Set<Map.Entry<String, WAComponent>> set = waComponentMap.entrySet();
        Iterator<Map.Entry<String, WAComponent>> iterator = set.iterator();
        //Loop through the user management module, preferring a platform other than WINGA
        while (iterator.hasNext()) {
            WAComponent item = iterator.next().getValue();
            userPlatform = item.getPlaf();
            if (!userPlatform.equals("WINGA")) {
                return userPlatform;
            }
        }
        return userPlatform;
    }

    /**
     * User login process setting, such as turning on token cache verification or login interface
     *
     * @param flowType Process type
     */
    public static void setLoginFlowType(int flowType) {
        WASdkProperties.getInstance().setLoginFlowType(flowType);
    }

    /**
     * Always passes enableCache false. A platform with no loadable component reports -102 to the
     * callback; with a null callback the failure goes unreported.
     */
    public static void login(Activity activity, String plat,
                             WACallback<WALoginResult> callback, String extInfo) {
        WAIUser iUser = WAComponentFactory
                .createComponent(plat, "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "Login api not supported for " + plat
                        + " platform : load api failed";
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, errorMsg, null, null);
            }
        } else {
            iUser.login(activity, false, callback, extInfo);
        }
    }

    /**
     * 使用WA账号系统UI登录（适用于非第三方导入场景）
     *
     * @param activity Activity object
     * @param callback callback function
     */
    public static void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> callback) {
        // Uses the WINGA component whatever the current channel is.
        WAIUser iUser = WAComponentFactory.createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "Login api not supported ui login : load api failed";
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, errorMsg, null, null);
            }
        } else {
            iUser.loginUI(activity,enableCache, callback);
        }
    }

    /**
     * 清除缓存的用户ID和令牌，不包括WALoginRegisterAccountActivity
     */
    public static void clearLoginCache() {
        // Does nothing when WINGA cannot be loaded.
        WAIUser iUser = WAComponentFactory.createComponent("WINGA", "USR");
        if (iUser != null) {
            iUser.clearLoginCache();
        }
    }

    /**
     * logout
     */
    public static void logout() {
        //Read the components of the user management module
        Map<String, WAComponent> waComponentMap = WASdkProperties.getInstance()
                .getComponentsByModule("USR");

        // Logs out of every configured USR component, not just the current channel. Entries the
        // factory cannot create are skipped.
        Set<Map.Entry<String, WAComponent>> set = waComponentMap.entrySet();
        Iterator<Map.Entry<String, WAComponent>> iterator = set.iterator();
        while (iterator.hasNext()) {
            WAComponent component = iterator.next().getValue();
            WAIUser iUser = WAComponentFactory
                    .createComponent(component.getPlaf(), component.getModule());
            if (iUser != null) {
                iUser.logout();
            }
        }
    }

    /**
     * Bind account<br/>
     *
     * @param activity Activity object<br/>
     * @param callback callback function
     */
    public static void bindingAccount(Activity activity, String channel, String extInfo, WABindCallback callback) {
        // When WINGA cannot be loaded, the callback is never invoked; the error is only logged,
        // and only when a callback was given. queryBoundAccount, unBindAccount, createNewAccount
        // and openAccountManager behave the same way.
        WAIUser iUser = WAComponentFactory
                .createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "WA account manager not supported";
                LogUtil.e("WA_INTERFACE_3.6.1", "WAUserProxy--" + errorMsg);
            }
        } else {
            iUser.bindingAccount(activity, channel, extInfo, callback);
        }
    }

    /**
     * Query and bind the account information of wa<br/>
     * Will return to the bound third parties (WeChat, Facebook)<br/>
     */
    public static void queryBoundAccount(WACallback<WAAccountResult> callback){
        WAIUser iUser = WAComponentFactory
                .createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "WA account manager not supported";
                LogUtil.e("WA_INTERFACE_3.6.1", "WAUserProxy--" + errorMsg);
            }
        } else {
            // Always filters out guest accounts.
            iUser.queryBoundAccount(true, callback);
        }
    }
    /**
     * Unbind account<br/>
     * @param channel third-party platform name
     * @param platformUserId Third party user ID (as returned by queryBoundAccount)
     * @param callback callback function
     */
    public static void unBindAccount(String channel, String platformUserId, WACallback<WAResult> callback){
        WAIUser iUser = WAComponentFactory
                .createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "WA account manager not supported";
                LogUtil.e("WA_INTERFACE_3.6.1", "WAUserProxy--" + errorMsg);
            }
        } else {
            iUser.unBindAccount(channel, platformUserId, callback);
        }
    }

    /**
     * Account switch
     *
     * @param activity Activity object
     * @param plat login platform
     * @param callback callback function
     */
    public static void switchAccount(Activity activity, String plat,
                                     WACallback<WALoginResult> callback) {
        // Only QIHU360 uses its component's own switchAccount. Every other platform is switched by
        // first logging out all USR components and then starting a fresh login, which passes a
        // null extInfo and disables the login cache.
        if ("QIHU360".equals(plat)) {
            WAIUser iUser = WAComponentFactory
                    .createComponent(plat, "USR");
            if (iUser == null) {
                if (callback != null) {
                    String errorMsg = "Switch account api not supported for " + plat
                            + " platform : load api failed";
                    callback.onError(WACallback.CODE_API_NOT_SUPPORTED, errorMsg, null, null);
                }
            } else {
                iUser.switchAccount(activity, callback);
            }
        } else {
            logout();
            login(activity, plat, callback, null);
        }
    }

    /**
     * Create a new account (require the upper layer to perform operations such as logout and cache cleaning)
     *
     * @param callback callback function
     */
    public static void createNewAccount(WACallback<WALoginResult> callback) {
        WAIUser iUser = WAComponentFactory
                .createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "WA account manager not supported";
                LogUtil.e("WA_INTERFACE_3.6.1", "WAUserProxy--" + errorMsg);
            }
        } else {
            iUser.createNewAccount(callback);
        }
    }

    /**
     * Used to open the first-level page of the WA account manager (list of bound accounts, account security center, forget password, account switching, etc.)
     * @param activity Activity object
     * @param callback callback function
     */
    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAIUser iUser = WAComponentFactory.createComponent("WINGA", "USR");
        if (iUser == null) {
            if (callback != null) {
                String errorMsg = "WA account manager not supported";
                LogUtil.e("WA_INTERFACE_3.6.1", "WAUserProxy--" + errorMsg);
            }
        } else {
            iUser.openAccountManager(activity, callback);
        }
    }

    /**
     * Used to obtain the current user's account information, such as to obtain the user name on the game's userInfo page, where to obtain the avatar, etc.
     * For third-party user information, please call the interface provided by the third party on your own
     *
     * @param activity activity
     * @param callback callback function
     */
    public static void getAccountInfo(Activity activity, String platform, WACallback<WAUser> callback) {
        // Failures here report code 400, unlike the -102 used by login, and are logged whether or
        // not a callback was given. queryLoginUserAuthenticateState and the two listener setters
        // follow the same pattern.
        WAIUser iUser = WAComponentFactory
                .createComponent(platform, "USR");
        if (iUser == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR,
                        "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Get account info failed: Platform \"" + platform
                    + "\" not found");
        } else {
            iUser.getAccountInfo(activity, callback);
        }
    }

    /**
     * Query the login state of the current user
     *
     * @param activity Activity object
     * @param callback callback function
     */
    public static void queryLoginUserAuthenticateState(Activity activity, String platform,
                                                       WACallback<Integer> callback) {
        WAIUser iUser = WAComponentFactory
                .createComponent(platform, "USR");
        if (iUser == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR,
                        "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Query loginUser authenticate state failed: Platform \"" + platform
                    + "\" not found");
        } else {
            iUser.queryLoginUserAuthenticateState(activity, callback);
        }
    }

    /**
     * Set the listening of the float window to switch accounts
     *
     * @param callback, after successfully logging out of the account, you can initiate the login process through the
     *     method {@link WAIUser#login(Activity, boolean, WACallback, String)}
     */
    public static void setSuspendWindowChangeAccountListener(String platform, WACallback<WAResult> callback) {
        WAIUser iUser = WAComponentFactory.createComponent(platform, "USR");
        if (iUser == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Set suspend window change account listener failed: Platform \"" + platform + "\" not found");
        } else {
            iUser.setSuspendWindowChangeAccountListener(callback);
        }
    }


    /**
     * Set the listening after the session expires
     *
     * @param callback Listening callback
     */
    public static void setSessionInvalidListener(String platform, WACallback<WAResult> callback) {
        WAIUser iUser = WAComponentFactory.createComponent(platform, "USR");
        if (iUser == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.6.1", "Set session invalid listener failed: Platform \"" + platform + "\" not found");
        } else {
            iUser.setSessionInvalidListener(callback);
        }
    }

    /**
     * Submit extend data to the given platform
     *
     * @param platform target channel
     * @param type submit type
     * @param extendMap submit data
     */
    public static void submitExtendData(String platform, String type, HashMap<String, Object> extendMap) {
        // There is no callback, so an unknown platform shows up only in the log.
        WAIUser iUser = WAComponentFactory.createComponent(platform, "USR");
        if (iUser == null) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Submit extend data failed: Platform \"" + platform + "\" not found");
        } else {
            iUser.submitExtendData(type, extendMap);
        }
    }

    /**
     * Passes the entry context and intent to every component of the user management module
     */
    public static void entryLoginInit(Context context, Intent intent) {
        // Each component is created with its own module name rather than the literal "USR";
        // components the factory cannot create are skipped.
        Map<String, WAComponent> componentsMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        Collection<WAComponent> values = componentsMap.values();
        for (WAComponent component : values) {
            WAIUser iUser = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (iUser != null) {
                iUser.entryLoginInit(context, intent);
            }
        }
    }
}
