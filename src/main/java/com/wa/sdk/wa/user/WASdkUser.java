/*
 * Implements the WAIUser user interface by pure delegation: login, logout, loginWA and cache
 * clearing go to the WASdkLogin singleton, the login UI goes to WALoginDialog, and account
 * binding, lookup and management go to the WAAccountManager singleton. It keeps no state of its
 * own, and initialize and onActivityResult do nothing.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.user.widget.WALoginDialog;

import java.util.List;

/**
 * 用户模块
 */
public final class WASdkUser extends WAIUser {

	public WASdkUser() {}

	@Override
	public void initialize(Context context) {

	}

	/**
	 * 透传登录
     * @param waUserId 登录用户id--WA，如果没有则为""
     * @param platform 平台登录类型
     * @param token 对应平台token
	 */
	@Override
	public void loginWA(String waUserId, String waToken, String platform, String userId,
						String token, WACallback<WALoginResult> callback, String extInfo) {
        // Passes every argument straight to WASdkLogin, which holds the cached credentials and the
        // server call.
        WASdkLogin.getInstance().loginWA(waUserId, waToken, platform, userId, token, callback, extInfo);
	}

	/**
	 * SDK普通登录，可以显示登录窗口
	 */
	@Override
	public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback, String extInfo) {
        // onlyLoginPlatform is dropped; extInfo becomes the params JSON that WASdkLogin.login
        // reads for appSelfLogin, the app credentials and enableCache.
        WASdkLogin.getInstance().login(activity, callback, extInfo);
	}


	@Override
	public void loginUI(Activity context, boolean enableCache, WACallback<WALoginResult> callback) {
        // Opens the login dialog directly, skipping the guest and app-self choice that login
        // makes.
        WALoginDialog.login(context, enableCache, callback);
	}

	/**
	 * 退出登录
	 */
	@Override
	public void logout() {
        WASdkLogin.getInstance().logout();
	}

    @Override
	public void clearLoginCache() {
        // Only the cached login type is removed; the saved WA user id and token remain.
        WASdkLogin.getInstance().clearLoginCache();
	}

    /********************************************帐号管理*****************************************************/

    /**
     * 帐号绑定
     * @param platform 绑定平台
     * @param extInfo 额外信息
     */
    @Override
    public void bindingAccount(Activity activity, String platform, String extInfo, WABindCallback callback) {
        WAAccountManager.getInstance().bindingAccount(activity, platform, extInfo, callback);
    }

    /**
     * 查询绑定的帐号
     */
    @Override
    public void queryBoundAccount(boolean filterGuest, WACallback<WAAccountResult> callback) {
        WAAccountManager.getInstance().queryBoundAccount(filterGuest, callback);
    }

    /**
     * 解绑第三方帐号
     * @param platform 第三方platform
     * @param userId 第三方userId
     */
    @Override
    public void unBindAccount(String platform, String userId, WACallback<WAResult> callback) {
        WAAccountManager.getInstance().unBindAccount(platform, userId, callback);
    }

    /**
     * 创建一个新的账号
     * @param callback 登录回调
     */
    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        WAAccountManager.getInstance().createNewAccount(callback);
    }

    /**
     * 查询平台用户对应的WA用户
     * @param platform 平台
     * @param users 平台用户列表
     * @return 查询结果
     */
    @Override
    public List<WAUser> queryWAUserIdAndWaite(String platform, List<WAUser> users) {
        // Returns the account manager's list directly, with no copying or filtering here.
        return WAAccountManager.getInstance().queryWAUserIdAndWaite(platform, users);
    }

    /**
     * 打开账号管理
     */
    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAAccountManager.getInstance().openAccountManager(activity, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request, so this module never handles an activity result.
        return false;
    }
}
