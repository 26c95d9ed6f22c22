/*
 * Exposes static entry points for Unity and forwards most of them to the sdkMgr singleton, whose
 * results come back later through Unity3DCallback rather than as return values. The static
 * loginInfo holds the current login. sdkMgr's login, account-change, logout and exit paths write
 * it, while getSid, getSDKuid and isLogin only read it. Device info comes from MobileMgr, and
 * updateApplication launches UpdateActivity after filling its static fields.
 */
package com.melnevio.sdk;

import android.content.Intent;
import android.util.Log;

import com.welneza.lordofstar.UpdateActivity;
import com.melnevio.mobile.MobileMgr;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.user.model.WALoginResult;

import org.json.JSONObject;

public class GameSDK {

		private static final String TAG = "JNI_WingGameSdk";
		private static GameSDK _instance = null;
		/**
		 * Null means not logged in; the getters below then return an empty string or false.
		 */
		public static WALoginResult loginInfo = null;

		public static GameSDK getInstance() {
			if (_instance != null) {
				return _instance;
			} else {
				_instance = new GameSDK();
				return _instance;
			}
		}

		public static void initSDK() 
		{
			sdkMgr.Instance().initSDK();
		}

		/**
		 * Returns at once; the outcome arrives as a Login callback, and a call made while a login
		 * is pending is ignored.
		 */
		public static void login() {
			
			sdkMgr.Instance().onLogin();
		}

		public static String getSid() {
			String sid ="";
			if(loginInfo!=null)
			{
				sid = loginInfo.getToken();
			}
			return sid;
		}

		public static String getSDKuid() {
			String sdkuid ="";
			if(loginInfo!=null)
			{
				sdkuid = loginInfo.getUserId();
			}
			return sdkuid;
		}

		/**
		 * Fixed value, independent of login or SDK state.
		 */
		public static int getChannelType() {
			return 4;
		}

		public static boolean isLogin() {
			if(loginInfo==null)
				return false;
			else
				return true;
		}

		//9 提交游戏区服ID
		public static void setServerId(int serverId) {
			sdkMgr.Instance().setServerId(serverId);
		}

		//10 设置GameUserId
		public static void setUserId(long userId) {
			sdkMgr.Instance().setUserId(userId);
		}

		//11 提交游戏等级
		public static void setLevel(int lv) {
			sdkMgr.Instance().setLevel(lv);
		}

		//12 获得商品列表
		public static void getInventory() {
			sdkMgr.Instance().getInventory();
		}

		//13 统一支付接口
		public static void pay(String waProductId, String extInfo) {
			sdkMgr.Instance().pay(waProductId, extInfo);
		}
		
		/**
		 * 退出登录
		 * 
		 */
		public static void logout() {
			sdkMgr.Instance().logout();
		}
		
		/**
		 * 进入用户中心
		 * 
		 * @return true等待UserCenter回调,false直接失败
		 */
		public static boolean enterUserCenter() {
			// True only means the account manager was posted to the UI thread; account switches
			// arrive later as Login callbacks.
			return sdkMgr.Instance().enterUserCenter();
		}
		
		public static void submitExtendData(String type, String content) {
		}
		
		public static void exitSDK() {
			sdkMgr.Instance().exitSDK();
		}
		
		/*
		 * 启动更新界面
		 */
		public static void updateApplication(String url, String version,
				String jsonObjStr) {
			// If jsonObjStr is not valid JSON, the JSONObject constructor throws after DownloadUrl
			// and AppVersion are already set, so those stay changed, no activity starts and the
			// error is only logged.
			try {
				UpdateActivity.DownloadUrl = url;
				UpdateActivity.AppVersion = version;
				JSONObject mJson = new JSONObject(jsonObjStr);
				UpdateActivity.languageJson = mJson;
				Intent intent = new Intent(UnityPlayer.currentActivity,
						UpdateActivity.class);
				UnityPlayer.currentActivity.startActivity(intent);
				UnityPlayer.currentActivity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("JNI_WingGameSdk", e.getMessage(), e);
			}
		}

	    //获得硬件信息
	    public static String getMobileInfo()
	    {
	    	return MobileMgr.Instance().getMobileInfo();
	    } 
	    public static void sendImportUserEvent(boolean isFirstEnter)
	    {
	    	sdkMgr.Instance().sendImportUserEvent(isFirstEnter);
	    }
	    public static void sendCreateUserEvent(String nickname, long registerTime, int gameGold)
	    {
	    	sdkMgr.Instance().sendCreateUserEvent(nickname, registerTime, gameGold);
	    }
	    public static void sendGuideFinishEvent(long finishTime)
	    {
	    	sdkMgr.Instance().sendGuideFinishEvent(finishTime);
	    }
	    public static void sendPrestigeAchieveEvent(long achieveTime)
	    {
	    	sdkMgr.Instance().sendPrestigeAchieveEvent(achieveTime);
	    }
	    public static void sendLevelAchievedEvent(int lv)
	    {
	    	sdkMgr.Instance().sendLevelAchievedEvent(lv);
	    }
}
