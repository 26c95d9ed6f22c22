/*
 * Process-wide singleton holding SDK configuration, device identity and session state. initialize
 * merges component declarations from asset XML files, requires three manifest meta-data keys,
 * gathers device identifiers and a JSON collection blob, and opens two SharedPreferences stores.
 * Preference-backed methods such as setSDKType, getPatchId and setLoginFlowType depend on those
 * stores, so they need initialize to have run first. The tracking, extend and patch flags instead
 * fall back to fixed defaults before initialization. Component lookups by platform or module serve
 * WACoreProxy and the track module.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class WASdkProperties {
	
	public static final String SDK_ID = "com.wa.sdk";

	private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";

	/**
	 * The \w* part may be empty, so "wa_sdk_impl_config_.xml" also matches.
	 */
	private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";

	public static final String DEFAULT_PLATFORM = "android";
	public static final String VALUE_UNKNOWN = "_unknown";
	public static final String VALUE_INVALID = "-1";
	public static final String VALUE_ORGANIC = "_organic";

	private static WASdkProperties mInstance = null;
	/**
	 * Holds VALUE_UNKNOWN until initialize replaces it with a version string.
	 */
	private String mSdkFingerId = VALUE_UNKNOWN;

	/**
	 * Outer key is platform, inner key is module. putAll replaces a platform's whole inner map
	 * when a later config file declares the same platform.
	 */
	private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents = new TreeMap<String, SortedMap<String, WAComponent>>();

	public boolean mDebugMode = false;

	public static final String META_KEY_SDK_APP_ID = SDK_ID + ".APP_ID";
	public static final String META_KEY_SDK_APP_KEY = SDK_ID + ".APP_KEY";
	public static final String META_KEY_SDK_HTTP_BASE_URL = SDK_ID
			+ ".HTTP_BASE_URL";
	public static final String META_KEY_SDK_CHANNEL = SDK_ID + ".CHANNEL";
	public static final String META_KEY_TRACK_BASE_URL = SDK_ID
			+ ".track.BASE_URL";
	private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";

	private String mOS = DEFAULT_PLATFORM;
	private int mOSVersion = Build.VERSION.SDK_INT;
	private String mClientModel = Build.MODEL;
	private String mAppPackageName = "";
	private String mSdkAppId;
	private String mSdkAppKey;
	private String mSdkBaseUrl;
	private String mAndroidId = VALUE_UNKNOWN;
	private String mClientId = VALUE_UNKNOWN;
	private String mDeviceId = VALUE_UNKNOWN;
	private String mMac = VALUE_UNKNOWN;
	private WASharedPrefHelper mSdkConfigSPHelper;

	private String mUserId = VALUE_INVALID;
	private String mGameUserId = VALUE_INVALID;
	private String mServerId = VALUE_UNKNOWN;
	private Integer mLevel = 0;
	private String mSessionId = VALUE_UNKNOWN;
	private String mAppSessionId = VALUE_UNKNOWN;
	private String mChannel = "";
	private int mPublishAppVer;

	private int mLoginFlowType = WAConstants.LOGIN_FLOW_TYPE_DEFAULT;
	private boolean mInitialized = false;

	private String mCollectionInfo = "";
	private WASharedPrefHelper mLoginSPHelper;

	/**
	 * Creation happens under the class lock, so concurrent first callers share one instance.
	 */
	public static WASdkProperties getInstance() {
		synchronized (WASdkProperties.class) {
			if (mInstance == null) {
				mInstance = new WASdkProperties();
			}

			return mInstance;
		}
	}

	private WASdkProperties() {

	}

	/**
	 * mInitialized becomes true only at the very end. Any exception thrown below leaves it false,
	 * so a later call runs the whole sequence again and re-merges the config files.
	 */
	public void initialize(Context context) {
		if (mInitialized) {
			return;
		}

		try {
			AssetManager assetManager = context.getAssets();
			WASdkConfig sdkConfig = null;
			// Each matching impl file appends "_" plus its version. For example, impl files with
			// versions "1.0" then "2.0" give "3.6.1_1.0_2.0".
			StringBuilder sdkVersion = new StringBuilder("3.6.1");
			String[] assetsFileNames = assetManager.list("");
			boolean isConfigFileExist = false;
			// Files are handled in the order AssetManager.list returns them.
			for (String assetFileName : assetsFileNames) {
				if (assetFileName.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
					sdkConfig = WASdkConfigParser.parse(context.getAssets()
							.open(assetFileName));
					if (sdkConfig != null) {
						sdkVersion.append("_").append(sdkConfig.getVersion());
						mSupportedComponents.putAll(sdkConfig
								.getSupportedComponents());
					}
				} else if (SDK_CONFIG_FILE.equals(assetFileName)) {
					// Finding the main config file ends the loop, so impl files listed after it
					// are never read. The fingerprint then becomes this file's version alone,
					// discarding anything already appended.
					isConfigFileExist = true;
					sdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE));
					mSupportedComponents.putAll(sdkConfig
							.getSupportedComponents());
					
					break;
				}
			}
			if(!isConfigFileExist) {
			    mSdkFingerId = sdkVersion.toString();	
			}
			else {
			    mSdkFingerId = sdkConfig.getVersion();
			}
		} catch (IOException e) {
			LogUtil.e("WA_INTERFACE_3.6.1", "sdk config file not found." +  e);
		} catch (XmlPullParserException e) {
		    LogUtil.e("WA_INTERFACE_3.6.1", "sdk config file parse error." + e);
		}

		Bundle metaDatas = WAUtil.getMataDatasFromManifest(context);
		// Missing or empty meta-data aborts with IllegalStateException and leaves the instance
		// uninitialized.
		if (metaDatas == null || metaDatas.isEmpty()) {
			mInitialized = false;
			throw new IllegalStateException("Meta-data config error");
		} else {
			checkMetaData(metaDatas);
		}

		// checkMetaData guaranteed the keys exist, but a key mapped to null still becomes the
		// string "null" through String.valueOf.
		mSdkAppId = String.valueOf(metaDatas.get(META_KEY_SDK_APP_ID));
		mSdkAppKey = String.valueOf(metaDatas.get(META_KEY_SDK_APP_KEY));
		mSdkBaseUrl = String.valueOf(metaDatas.get(META_KEY_SDK_HTTP_BASE_URL));
		mOS = DEFAULT_PLATFORM;

		mAndroidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// This goes back through WACoreProxy to the WINGA component, which works only because the
		// component table was loaded above.
		mClientId = WACoreProxy.getClientId(context);
		mDeviceId = WAUtil.getDeviceId(context);
		if (null == mDeviceId || mDeviceId.length() == 0) {
			mDeviceId = VALUE_UNKNOWN;
		}
		mMac = WAUtil.getMac(context);
		mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context,
				"wa_sdk_config");
		// Tracking is switched back on at every initialization, overriding an earlier
		// setTrackingEnable(false).
		mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);
		mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
		// The JSON is built only here, so it captures level, session id and device id as they are
		// now and never reflects later changes.
		mCollectionInfo = createCollectionInfo(context);

		mLoginSPHelper = WASharedPrefHelper.newInstance(
				context.getApplicationContext(), "wa_sdk_login_config");
		mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", WAConstants.LOGIN_FLOW_TYPE_DEFAULT);

		mAppPackageName = context.getPackageName();
		// On NameNotFoundException, mPublishAppVer keeps its prior value, which is 0 if never set.
		try {
			mPublishAppVer = context.getPackageManager().getPackageInfo(
					mAppPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
		}
		mInitialized = true;
	}

	private String createCollectionInfo(Context context) {
		JSONObject json = new JSONObject();

		try {
			// putOpt skips a value that is null, so a null operator name or similar field simply
			// leaves its key out.
			json.putOpt("idfa", "");
			json.putOpt("ipaAmount", 1);
			json.putOpt("level", getInstance().getLevel());
			json.putOpt("sessionId", getInstance().getSessionId());
			json.putOpt("deviceId", getInstance().getDeviceId());
			json.putOpt("device", Build.DEVICE);
			json.putOpt("tz", WAUtil.getTimeZone());
			json.putOpt("deviceType", WAUtil.getDeviceType());
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			json.putOpt("op", tm == null ? VALUE_UNKNOWN : tm
					.getNetworkOperatorName());
			NetworkInfo network = WANetworkManager.getInstance()
					.getCurrentNetwork();
			json.putOpt("network", network == null ? VALUE_UNKNOWN : network
					.getTypeName());

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Formatted as width*height in pixels, e.g. "1080*1920".
			json.putOpt("resolution", dm.widthPixels + "*" + dm.heightPixels);
			json.putOpt("model", Build.MODEL);
			json.putOpt("product", Build.PRODUCT);
			json.putOpt("deviceBrand", Build.BRAND);
		} catch (JSONException e) {
			LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
		}
		return json.toString();
	}

	public void setSDKType(int sdkType) {
		mSdkConfigSPHelper.saveInt("wa_sdk_type", sdkType);
	}

	public int getSDKType() {
		return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
	}

	/**
	 * Calls before initialize are silently ignored.
	 */
	public void setTrackingEnable(boolean enable) {
		if (!mInitialized) {
			return;
		}

		mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
	}

	/**
	 * Reports true before initialization. Afterwards it reads the stored flag, which defaults to
	 * true.
	 */
	public boolean isTrackingEnabled() {
		return !mInitialized
				|| mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
	}

	/**
	 * The id is also pushed to every track component.
	 */
	public synchronized void setUserId(String userId) {
		mUserId = userId;
		setUserIdForTrackModule(mUserId);
	}

	public synchronized void setGameUserId(String gameUserId) {
		mGameUserId = gameUserId;
	}

	public synchronized String getUserId() {
		return mUserId;
	}

	public synchronized String getGameUserId() {
		return mGameUserId;
	}

	public synchronized void setServerId(String serverId) {
		mServerId = serverId;
	}

	public synchronized String getServerId() {
		return mServerId;
	}

	public synchronized void setLevel(int level) {
		mLevel = level;
	}

	/**
	 * The value is the MD5 hex of the current milliseconds concatenated with app id and device id,
	 * e.g. "1000" + appId + deviceId. If MD5 is unavailable, the previous id is kept.
	 */
	public synchronized void updateSessionId() {
		try {
			mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis()
					+ mSdkAppId + mDeviceId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public synchronized String getSessionId() {
		return mSessionId;
	}

	/**
	 * Uses the same formula as updateSessionId, but is stored separately, so each id changes only
	 * when its own update method is called.
	 */
	public synchronized void updateAppSessionId() {
		try {
			mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis()
					+ mSdkAppId + mDeviceId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public synchronized String getAppSessionId() {
		return mAppSessionId;
	}

	public synchronized int getLevel() {
		return mLevel;
	}

	public synchronized String getSdkAppId() {
		return mSdkAppId;
	}

	public synchronized String getSdkAppKey() {
		return mSdkAppKey;
	}

	public synchronized String getSdkId() {
		return SDK_ID;
	}

	public synchronized int getPatchId() {
		return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
	}

	public synchronized int getPatchVersion() {
		return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
	}

	public synchronized String getAppPackageName() {
		return mAppPackageName;
	}

	public synchronized int getPublishAppVer() {
		return mPublishAppVer;
	}

	public synchronized int getClientOsVersion() {
		return mOSVersion;
	}

	public synchronized String getClientModel() {
		return mClientModel;
	}

	public synchronized void setPatchVersion(int patchVersion) {
		mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
	}

	public synchronized String getSdkFingerId() {
		return mSdkFingerId;
	}

	public synchronized String getOS() {
		return mOS;
	}

	public synchronized String getSdkRequestBaseUrl() {
		return mSdkBaseUrl;
	}

	public synchronized String getAndroidId() {
		return mAndroidId;
	}

	/**
	 * The client id is persisted as well as held in memory. mSdkConfigSPHelper must already exist.
	 */
	public synchronized void setClientId(String clientId) {
		mClientId = clientId;
		mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
	}

	public synchronized String getClientId() {
		return mClientId;
	}

	public synchronized String getDeviceId() {
		return mDeviceId;
	}

	public synchronized String getMac() {
		return mMac;
	}

	public synchronized String getChannel() {
		return mChannel;
	}

	public synchronized String getCollectionInfo() {
		return mCollectionInfo;
	}

	/**
	 * Logged in means three things: the user id is neither empty nor VALUE_INVALID, and a
	 * non-empty token is stored. Before initialize the login helper is null, so this returns
	 * false.
	 */
	public synchronized boolean isLogin() {
		String ghwToken = mLoginSPHelper == null ? null : mLoginSPHelper
				.getString("wa_sdk_login_wa_token", "");

		return !(StringUtil.isEmpty(mUserId) || VALUE_INVALID.equals(mUserId) || StringUtil
				.isEmpty(ghwToken));
	}

	public synchronized boolean isOnServer() {
		return !(StringUtil.isEmpty(mServerId) || VALUE_UNKNOWN
				.equals(mServerId));
	}

	/**
	 * Only in-memory user state is reset. The stored login token and client id are untouched.
	 */
	public synchronized void logout() {
		mUserId = VALUE_INVALID;
		mGameUserId = VALUE_INVALID;
		mServerId = VALUE_UNKNOWN;
		mLevel = 0;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
		LogUtil.setDebugMode(mDebugMode);
	}

	public boolean isDebugMode() {
		return mDebugMode;
	}

	/**
	 * Extend defaults to enabled both before initialization and when no value is stored.
	 */
	public boolean isExtendEnabled() {
		return mInitialized ? mSdkConfigSPHelper.getBoolean(
				"wa_sdk_enable_extend", true) : true;
	}

	/**
	 * Hot patch is disabled before initialization, but defaults to enabled once initialized if
	 * nothing is stored.
	 */
	public boolean isHotPatchEnabled() {
		return mInitialized ? mSdkConfigSPHelper.getBoolean(
				"wa_sdk_enable_patch", true) : false;
	}

	public synchronized boolean isComponentSupported(String plaf, String module) {
		if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
			return false;
		}

		// This locks the map inside the instance lock already held through synchronized.
		synchronized (mSupportedComponents) {
			return mSupportedComponents.containsKey(plaf)
					&& mSupportedComponents.get(plaf).containsKey(module);
		}
	}

	public synchronized WAComponent getComponent(String plaf, String module) {
		if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(module)) {
			return null;
		}

		synchronized (mSupportedComponents) {
			return mSupportedComponents.containsKey(plaf) ? mSupportedComponents
					.get(plaf).get(module) : null;
		}
	}

	/**
	 * An empty name yields a fresh empty map. An unknown platform yields null, and a known one
	 * returns the live inner map rather than a copy.
	 */
	public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(
			String plaf) {
		if (StringUtil.isEmpty(plaf)) {
			return new TreeMap<String, WAComponent>();
		}

		synchronized (mSupportedComponents) {
			return mSupportedComponents.get(plaf);
		}
	}

	/**
	 * This builds a new platform-to-component map for the module, sorted by platform. Platforms
	 * lacking the module are left out, so the result may be empty but never null.
	 */
	public synchronized SortedMap<String, WAComponent> getComponentsByModule(
			String module) {
		if (StringUtil.isEmpty(module)) {
			return new TreeMap<String, WAComponent>();
		}

		synchronized (mSupportedComponents) {
			SortedMap<String, WAComponent> components = new TreeMap<String, WAComponent>();
			Set<String> platforms = mSupportedComponents.keySet();
			SortedMap<String, WAComponent> plaf;
			for (String platform : platforms) {
				plaf = mSupportedComponents.get(platform);
				if (plaf.containsKey(module)) {
					WAComponent component = plaf.get(module);
					components.put(platform, component);
				}
			}

			return components;
		}
	}

	/**
	 * Values other than the default and rebind flow types are ignored. Accepted values are
	 * persisted, which requires initialize to have created mLoginSPHelper.
	 */
	public void setLoginFlowType(int flowType) {
		if (WAConstants.LOGIN_FLOW_TYPE_DEFAULT == flowType || WAConstants.LOGIN_FLOW_TYPE_REBIND == flowType) {
			mLoginFlowType = flowType;
			mLoginSPHelper.saveInt("wa_sdk_login_flow", flowType);
		}
	}

	public int getLoginFlowType() {
		return mLoginFlowType;
	}

	/**
	 * Keys are checked in order: app id, app key, base URL. The first one missing throws.
	 */
	private void checkMetaData(Bundle metaDatas) {
		if (!metaDatas.containsKey(META_KEY_SDK_APP_ID)) {
			mInitialized = false;
			throw new IllegalStateException(
					"Meta-data config error: missing \"" + META_KEY_SDK_APP_ID
							+ "\"");
		}

		if (!metaDatas.containsKey(META_KEY_SDK_APP_KEY)) {
			mInitialized = false;
			throw new IllegalStateException(
					"Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY
							+ "\"");
		}

		if (!metaDatas.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
			mInitialized = false;
			throw new IllegalStateException(
					"Meta-data config error: missing \""
							+ META_KEY_SDK_HTTP_BASE_URL + "\"");
		}
	}

	private void setUserIdForTrackModule(String userId) {
		// Every platform declaring the "TRA" module gets a fresh track component from the factory.
		// Platforms where creation fails are skipped.
		Map<String, WAComponent> supportedComponent = getComponentsByModule("TRA");
		Collection<WAComponent> components = supportedComponent.values();
		for (WAComponent component : components) {
			WAITrack trackComponent = WAComponentFactory.createComponent(
					component.getPlaf(), component.getModule());
			if (trackComponent != null) {
				trackComponent.setUserId(userId);
			}
		}
	}
}
