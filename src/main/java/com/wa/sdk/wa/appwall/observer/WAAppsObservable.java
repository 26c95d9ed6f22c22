package com.wa.sdk.wa.appwall.observer;

import android.database.Observable;

/**
 * Tells the registered observers that a package was installed or removed.
 */
public class WAAppsObservable extends Observable<WAAppsObserver> {

	public void notifyPackageChaged(boolean isInstall, String packageName) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).onPackageChanged(isInstall, packageName);
			}
		}
	}
}
