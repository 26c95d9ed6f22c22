package com.wa.sdk.wa.appwall.observer;

/**
 * 	用于监听应用安装卸载的监听器
 *
 */
public abstract class WAAppsObserver {
	/**
	 * 	当应用包安装/卸载时被调用
	 * @param isInstall 表示安装还是卸载，
	 * {@code true}是安装，
	 * {@code false}是卸载
	 * @param packageName 应用包名
	 */
	public abstract void onPackageChanged(boolean isInstall, String packageName);
}
