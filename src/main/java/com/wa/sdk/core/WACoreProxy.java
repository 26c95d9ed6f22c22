/*
 * Static entry point that forwards SDK lifecycle and identity calls. Identity setters go straight
 * to the WASdkProperties singleton. initialize, setDebugMode and destroy look up every platform
 * registered for the "CORE" module and pass the call to the component WAComponentFactory creates
 * for it, skipping platforms where it returns null. getClientId and reportInstallCampaign target
 * only the "WINGA" core component, and exitGame targets the platform the caller names.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

import java.util.Map;
import java.util.Set;

public final class WACoreProxy {
	

	/**
	 * The order is required: coreInitialize iterates the component table that
	 * WASdkProperties.initialize fills from asset files, so running it first would find no
	 * platforms.
	 */
	public static void initialize(Activity activity) {
		WANetworkManager.getInstance().initialized(activity);
		WASdkProperties.getInstance().initialize(activity);
		coreInitialize(activity);
		reportInstallCampaign(activity);
	}

	public static void setSDKType(int sdkType) {
		WASdkProperties.getInstance().setSDKType(sdkType);
	}

	public static void setClientId(String clientId) {
		WASdkProperties.getInstance().setClientId(clientId);
	}

	public static void setUserId(String userId) {
		WASdkProperties.getInstance().setUserId(userId);
	}

	public static void setGameUserId(String gameUserId) {
		WASdkProperties.getInstance().setGameUserId(gameUserId);
	}

	public static void setServerId(String serverId) {
		WASdkProperties.getInstance().setServerId(serverId);
	}

	public static void setLevel(int level) {
		WASdkProperties.getInstance().setLevel(level);
	}

	/**
	 * The flag is stored in the properties singleton first, which also switches LogUtil. It is
	 * then pushed to each registered core component.
	 */
	public static void setDebugMode(boolean debugMode) {
		WASdkProperties.getInstance().setDebugMode(debugMode);

		Map<String, WAComponent> supportedCorePlatform = WASdkProperties
				.getInstance().getComponentsByModule("CORE");
		Set<String> platforms = supportedCorePlatform.keySet();

		for (String platform : platforms) {
			WAICore coreComponent = WAComponentFactory.createComponent(
					platform, "CORE");
			if (coreComponent == null) {
				continue;
			}
			coreComponent.setDebugMode(debugMode);
		}
	}

	/**
	 * WASdkProperties.initialize calls this to fill its client id. It returns "" when no WINGA
	 * core component can be created.
	 */
	public static String getClientId(Context context) {
		WAICore coreComponent = WAComponentFactory.createComponent("WINGA",
				"CORE");
		return coreComponent == null ? "" : coreComponent.getClientId(context);
	}

	private static void coreInitialize(Activity activity) {
		Map<String, WAComponent> supportedCorePlatform = WASdkProperties
				.getInstance().getComponentsByModule("CORE");
		Set<String> platforms = supportedCorePlatform.keySet();
		for (String platform : platforms) {
			WAICore coreComponent = WAComponentFactory.createComponent(
					platform, "CORE");
			if (coreComponent == null) {
				continue;
			}

			coreComponent.initialize(activity);
		}
	}

	private static void reportInstallCampaign(Context context) {
		WAICore coreComponent = WAComponentFactory.createComponent("WINGA",
				"CORE");
		if (coreComponent != null) {
			coreComponent.reportInstallCampaign(context);
		}
	}

	/**
	 * Platforms are visited in sorted key order, because getComponentsByModule returns a TreeMap.
	 */
	public static void destroy(Context context) {
		Map<String, WAComponent> supportedCorePlatform = WASdkProperties
				.getInstance().getComponentsByModule("CORE");
		Set<String> platforms = supportedCorePlatform.keySet();
		for (String platform : platforms) {
			WAICore coreComponent = WAComponentFactory.createComponent(
					platform, "CORE");

			if (coreComponent == null) {
				continue;
			}

			coreComponent.destroy(context);

		}

	}

	/**
	 * If the named platform has no core component, nothing happens and the callback is never
	 * invoked.
	 */
	public static void exitGame(Activity activity, String platform,
			WACallback<WAResult> callback) {
		WAICore coreComponent = WAComponentFactory.createComponent(platform,
				"CORE");
		if (coreComponent != null) {
			coreComponent.exitGame(activity, callback);
		}
	}


}
