/*
 * Bridges the game to the WA SDK: it shows login, account manager and payment UIs, queries
 * inventory, sets server, user and level, and tracks analytics events. GameSDK forwards each call
 * to the single instance. Outcomes reach Unity through Unity3DCallback, usually from WA callbacks
 * after the call has returned. initSDK must run first, because it is the only place mActivity is
 * assigned, and the UI methods post their work to that activity's UI thread. Login results are
 * stored in GameSDK.loginInfo, which logout and exitSDK clear.
 */
package com.melnevio.sdk;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

import java.util.List;

public class sdkMgr {
	private static sdkMgr mInstance = null;
	/**
	 * Assigned only by initSDK; onLogin, enterUserCenter, pay and the event trackers all use it,
	 * so initSDK must be called before them.
	 */
	private Activity mActivity = null;
	private String TAG = "";
	/**
	 * initSDK reports 200 with YES when this is set and 400 with NO otherwise.
	 */
	public boolean isInit = false;
	/**
	 * Set by onLogin before the login UI is shown and cleared by each outcome of mLoginCallback;
	 * while it is set, further onLogin calls return without doing anything.
	 */
	private boolean isLoginIng = false;
	public boolean isPayInit = false;

	public static sdkMgr Instance() {
		if (null == mInstance) {
			mInstance = new sdkMgr();
		}
		return mInstance;
	}

	/**
	 * 登录回调
	 */
	private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>() {

		@Override
		public void onSuccess(int code, String message, WALoginResult data) {
			String loginResult = "code:" + code + "\nmessage:" + message;
			
			if (data == null) {
				loginResult = "Login failed->" + loginResult;
			} else {
				loginResult = "Login success->" + loginResult + "\nplatform:"
						+ data.getPlatform() + "\nuserId:" + data.getUserId()
						+ "\nplatformUserId:"
						+ data.getPlatformUserId();
			}

			Log.d(TAG, loginResult);
			
			// Cleared before reporting, so a new login can be requested even if the Unity callback
			// throws.
			isLoginIng = false;
			
			try 
			{
				// data can be null on success; it is still stored and YES is still sent, so
				// isLogin then returns false.
				GameSDK.loginInfo = data;
				Unity3DCallback.doLoginResultCallback(code, SDKEnum.YES);
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
			}

		}

		@Override
		public void onCancel() {
			Log.d(TAG, "Login canceled");
			
			isLoginIng = false;
			
			try {
				// -100 marks a cancel here, in the inventory query and in payment.
				Unity3DCallback.doLoginResultCallback(-100, SDKEnum.CANCEL);
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onError(int errCode, String message, WALoginResult data,
				Throwable e) {
			String loginResult = "code:" + errCode + "\nmessage:" + message;
			Log.d(TAG, "Login failed->" + loginResult);
		
			isLoginIng = false;
			
			try {
				// A failed login also drops any earlier login.
				GameSDK.loginInfo = null;
				Unity3DCallback.doLoginResultCallback(errCode, SDKEnum.NO);
			} catch (Throwable e1) {
				Log.e(TAG, e1.getMessage(), e1);
			}	
		}
	};

	/**
	 * 初始化
	 */
	public void initSDK() {
		mActivity = UnityPlayer.currentActivity;

		// No SDK call happens here; the result depends only on isInit.
		if (isInit) {

			Unity3DCallback.doInitResultCallback(200, SDKEnum.YES);
		} else {

			Unity3DCallback.doInitResultCallback(400, SDKEnum.NO);
		}
	}

	/**
	 * 登录
	 */
	public void onLogin() {
		Log.e(TAG, "req logining  sdk  ===============");
		if (isLoginIng) {
			Log.e(TAG, "islogining sdk  return===============");
			return;
		}

		isLoginIng = true;
		// The login UI is shown from the activity's UI thread; this method returns before the user
		// finishes, and the result comes through mLoginCallback.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					WAUserProxy.loginUI(mActivity, true, mLoginCallback);
				} catch (Exception e) {
					Log.d(TAG, "SDK loginUI fail===========" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 退出登录
	 * 
	 */
	public void logout() {
		Log.d(TAG, "logout calling...");
		try {
			WAUserProxy.logout();
			GameSDK.loginInfo = null;
			// Code 0 is sent for both outcomes; Unity tells them apart only by YES or NO.
			Unity3DCallback.doLogoutCallback(0, SDKEnum.YES);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
			Unity3DCallback.doLogoutCallback(0, SDKEnum.NO);
		}

	}
    //退出
	public void exitSDK() {
		Log.d(TAG, "exitSDK calling...");
		try {
			// Same steps as logout, but reported as ExitSDK with 200 or 400.
			WAUserProxy.logout();
			GameSDK.loginInfo = null;
			Unity3DCallback.doExitSDKCallback(200, SDKEnum.YES);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
			Unity3DCallback.doExitSDKCallback(400, SDKEnum.NO);
		}

	}
	//用户中心
	public boolean enterUserCenter() {

		Log.d(TAG, "enterUserCenter calling...");
		boolean state = false;
		try {
			// state only records that the Runnable was posted; failures inside run are not caught
			// here and do not change the return value.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					WAUserProxy.openAccountManager(mActivity,
							new WAAccountCallback() {
								/**
								 * 帐号管理回调,回调当前登录的游戏帐号
								 * <p>
								 * Callback for account manager
								 * </p>
								 * 
								 * @param result
								 *            current login account
								 */
								@Override
								public void onLoginAccountChanged(
										WALoginResult result) {
									String loginResult = "LoginChanged success->"
											+ "\nplatform:"
											+ result.getPlatform()
											+ "\nuserId:"
											+ result.getUserId()
											+ "\nplatformUserId:"
											+ result.getPlatformUserId();

									Log.d(TAG, loginResult);

									try {
										// An account switch replaces loginInfo and is reported to
										// Unity as a Login callback carrying the result's own
										// code.
										GameSDK.loginInfo = result;
										Unity3DCallback
												.doLoginResultCallback(result.getCode(),
														SDKEnum.YES);
									} catch (Throwable e1) {
										Log.e(TAG, e1.getMessage(), e1);
									}

								}

								/**
								 * 帐号绑定/解绑回调,回调帐号绑定/解绑的结果
								 * <p>
								 * Callback for bind/unbind a account, it will
								 * be called back the account bind result or unbind result
								 * </p>
								 * 
								 * @param bound
								 *            bind true, unbind false
								 * @param result
								 */
								@Override
								public void onBoundAccountChanged(boolean bound,
										WABindResult result) {
									StringBuilder sb = new StringBuilder();
									sb.append(
											"-------onBoundAccountChanged------\n")
											.append(bound ? "Bind Account"
													: "Unbind Account")
											.append("\n")
											.append("code: "
													+ result.getCode()).append("\n")
											.append("message: "
													+ result.getMessage())
											.append("\n").append("platform: ")
											.append(result.getPlatform())
											.append("\n")
											.append("platformUserId: ")
											.append(result.getPlatformUserId());

									Log.d(TAG, sb.toString());

									// Bind and unbind results are only logged; Unity receives no
									// callback for them.
									if (bound
											&& 200 == result
													.getCode()) {
										Log.d(TAG, result.getPlatform()
												+ " boundAccount succeed");
									}
								}
							});
				}
			});
			state = true;
		} catch (Exception e) {
			state = false;
			Log.d(TAG, "enterUserCenter fail===========" + e.getMessage());
		}
		return state;

	}

    //服务器ID
	public void setServerId(int serverId) {

		Log.d(TAG, "setServerId serverId===========" + serverId);
		// The SDK takes the server and game user IDs as strings, so both are converted with
		// String.valueOf.
		WACoreProxy.setServerId(String.valueOf(serverId));

	}
   //登录ID
	public void setUserId(long userId) {

		Log.d(TAG, "setGameUserId userId===========" + userId);
		WACoreProxy.setGameUserId(String.valueOf(userId));

	}
    //设置等级
	public void setLevel(int level) {

		Log.d(TAG, "setUserLv level===========" + level);
		WACoreProxy.setLevel(level);

	}

	//获得商品列表
	public void getInventory() {
		try {
			WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
				/**
				 * 查询商品成功
				 */
				@Override
				public void onSuccess(int code, String message, WASkuResult data) {

					// Unity receives the SKU ids joined by '@': skus gold_1 and gold_2 give
					// "gold_1@gold_2", and an empty list gives an empty string.
					List<WASkuDetails> waProductIdList = data.getSkuList();
					StringBuffer waProductIdStr = new StringBuffer();
					try {
						for (WASkuDetails item : waProductIdList) {
							// The separator goes before every item except the first, so there is
							// no leading or trailing '@'.
							if (waProductIdStr.length() > 0) {
								waProductIdStr.append('@');
							}
							waProductIdStr.append(item.getSku());
							Log.d(TAG, item.toString());
						}
					} catch (Exception e) {
						// If the loop stops partway, the ids appended so far are still sent below.
						Log.d(TAG, "ListToJson fail===========" + e.getMessage());
					}

					// The code sent is data.getCode(), not the code argument of onSuccess.
					Unity3DCallback.doInventoryCallback(data.getCode(),
							waProductIdStr.toString());

					Log.d(TAG, "Query inventory is successful");
				}

				/**
				 * 查询商品取消
				 */
				@Override
				public void onCancel() {
					Log.d(TAG, "Query inventory has been cancelled");
					Unity3DCallback.doInventoryCallback(-100, SDKEnum.NO);
				}

				/**
				 * 查询商品错误
				 */
				@Override
				public void onError(int code, String message, WASkuResult data,
						Throwable e) {
					Log.d(TAG, "Query inventory fail, please try again later");
					Unity3DCallback.doInventoryCallback(code,
							SDKEnum.NO);
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "getKucun fail===========" + e.getMessage());
		}
	}

	//支付
	public void pay(final String waProductId, final String extInfo) {
		Log.d(TAG, "pay calling...");
		try {	
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 支付可用性判断
					if (!WAPayProxy.isPayServiceAvailable(mActivity)) {
						Log.d(TAG, "Pay service not available");
						Unity3DCallback.doPayCallback(0, SDKEnum.NO);
					}
					// 支付
					else {
						Log.d(TAG, "");
						WAPayProxy.payUI(mActivity,
								waProductId, extInfo,
								new WACallback<WAPurchaseResult>() {
									@Override
									public void onSuccess(int code,
											String message,
											WAPurchaseResult data) {
										Log.d(TAG, "pay success");

										// Success reports the SDK's code with YES; the purchase
										// details in data are not forwarded.
										Unity3DCallback.doPayCallback(code, SDKEnum.YES);

									}

									@Override
									public void onCancel() {
										Log.d(TAG, "pay cancel");
										Unity3DCallback.doPayCallback(-100, SDKEnum.CANCEL);
									}

									@Override
									public void onError(int code,
											String message,
											WAPurchaseResult data, Throwable e) {
										
										Log.d(TAG, "pay error +message=" + message);
										Unity3DCallback.doPayCallback(code, SDKEnum.NO);

									}
								});
					}
				}
			});

			

		} catch (Exception e) {
			// This catch covers only posting the Runnable; errors inside run or in payUI are not
			// caught here.
			Log.d(TAG, "SDK Pay fail===========" + e.getMessage());
			Unity3DCallback.doPayCallback(0, SDKEnum.NO);
		}
	}
    //游戏导入事件
	public void sendImportUserEvent(boolean isFirstEnter)
	{
		Log.d(TAG, "sendImportUserEvent isFirstEnter===========" + isFirstEnter);
		
		// Each tracker builds one event with a fixed name and its values, then tracks it at once;
		// this boolean is sent as 1 for true and 0 for false.
		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_user_import")
			    .addDefaultEventValue("isFirstEnter", isFirstEnter ? 1 : 0)
			    .build();

		event.track(mActivity);
	}
	//游戏创建事件
	public void sendCreateUserEvent( String nickname, long registerTime, int gameGold)
	{
		Log.d(TAG, "sendCreateUserEvent nickname:" + nickname +"  registerTime:" + registerTime + "    gameGold:"+ gameGold);
		
		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_user_create")
			    .addDefaultEventValue("nickname", nickname)
			    .addDefaultEventValue("registerTime", registerTime)
			    .addDefaultEventValue("gameGold", gameGold)
			    .build();

		event.track(mActivity);
	}
	//等级达到
	public void sendLevelAchievedEvent(int lv)
	{	
		Log.d(TAG, "sendLevelAchievedEvent ");

		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_level_achieved")
			    .addDefaultEventValue("level", lv)
			    .build();

		event.track(mActivity);
	}
	//自定义新手完成
	public void sendGuideFinishEvent(long finishTime)
	{
		Log.d(TAG, "sendGuideFinishEvent finishTime===========" + finishTime);
		
		// The custom events use keys prefixed with user-define-, unlike the import and create
		// events.
		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_self_guide")
			    .addDefaultEventValue("user-define-finishTime", finishTime)
			    .build();

		event.track(mActivity);
	}
	//自定义游戏声望领取完成
	public void sendPrestigeAchieveEvent(long achieveTime)
	{
		Log.d(TAG, "sendPrestigeAchieveEvent achieveTime===========" + achieveTime);

		
		WAEvent event = new WAEvent.Builder()
			    .setDefaultEventName("ghw_self_prestige")
			  
			    .addDefaultEventValue("user-define-ahieveTime", achieveTime)

			    .build();

		event.track(mActivity);
	}
}
