/*
 * Keeps a sorted, in-memory set of installed package names and tells registered observers when a
 * package is added or removed. The single instance is created lazily under a class lock.
 * initialize must run first: it registers a package broadcast receiver on the application context,
 * keeps the package manager and fills the set from a one-time list of installed packages. After
 * that, the receiver adds or removes names in the same set and passes each change to the
 * observable, so isPackageInstalled also reflects installs and removals that happen while the app
 * runs.
 */
package com.wa.sdk.wa.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.appwall.observer.WAAppsObservable;
import com.wa.sdk.wa.appwall.observer.WAAppsObserver;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class WAAppManager {

    private static WAAppManager mInstance = null;
    private Context mAppContext;
    private SortedSet<String> mInstalledPackages;
    private WAAppsObservable mObservable;
    private PackageManager mPackageManager;

    /**
     * Guards initialize so the receiver is registered and the set is filled only once for the
     * singleton, however many callers run it.
     */
    private boolean mInitialized = false;
    private final AppReceiver mAppReceiver = new AppReceiver();

    private WAAppManager() {
        mInstalledPackages = new TreeSet<>();
        mObservable = new WAAppsObservable();
    }

    /**
     * The null check and the creation share the class lock, so concurrent first calls still build
     * only one instance.
     */
    public static WAAppManager getInstance() {
        synchronized (WAAppManager.class) {
            if (null == mInstance) {
                mInstance = new WAAppManager();
            }
        }
        return mInstance;
    }

    public void initialize(Context context) {
        if (!mInitialized) {
            // The application context is kept rather than the caller's, so the receiver
            // registration does not depend on any single activity.
            mAppContext = context.getApplicationContext();

            IntentFilter intentFilter = new IntentFilter();
            // ACTION_PACKAGE_INSTALL is added only below API 14; ADDED and REMOVED are listened
            // for on every release.
            if (Build.VERSION.SDK_INT < 14) {
                intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            }
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a data URI with the package scheme, and a filter that has
            // actions but no data scheme would not match them.
            intentFilter.addDataScheme("package");
            mAppContext.registerReceiver(mAppReceiver, intentFilter);

            mPackageManager = mAppContext.getPackageManager();
            // Flag 0 asks only for basic package info; null entries are skipped, and the TreeSet
            // ignores duplicate names.
            List<PackageInfo> packages = mPackageManager.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                if (null != pi) {
                    mInstalledPackages.add(pi.packageName);
                }
            }

            mInitialized = true;
        }
    }

    /**
     * Returns false for a null or empty name, and for every name before initialize, because the
     * set starts empty.
     */
    public boolean isPackageInstalled(String pkgName) {
        return !StringUtil.isEmpty(pkgName) && mInstalledPackages.contains(pkgName);
    }

    /**
     * Needs initialize to have set mPackageManager first; for an unknown name the package manager
     * throws NameNotFoundException, which passes to the caller.
     */
    public PackageInfo getPackageInfo(String pkgName, int flag) throws PackageManager.NameNotFoundException {
        return mPackageManager.getPackageInfo(pkgName, flag);
    }

    public void registerObserver(WAAppsObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterObserver(WAAppsObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void unregisterAllObserver() {
        mObservable.unregisterAll();
    }

    private class AppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String packageName = intent.getDataString();
                if (!StringUtil.isEmpty(packageName)) {
                    String scheme = intent.getScheme();
                    if (!StringUtil.isEmpty(scheme)) {
                        // Strip only the leading scheme, package names may contain it too
                        if (packageName.startsWith(scheme)) {
                            packageName = packageName.substring(scheme.length());
                        }
                        // For example, "package:com.example.game" becomes ":com.example.game" once
                        // the scheme is stripped, then "com.example.game" once all colons are
                        // removed.
                        packageName = packageName.replaceAll(":", "");
                    }

                    // The set is updated before observers are notified, so it already holds the
                    // new state when they are told of the change.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                            || Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())) {
                        mInstalledPackages.add(packageName);
                        mObservable.notifyPackageChaged(true, packageName);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                        mInstalledPackages.remove(packageName);
                        mObservable.notifyPackageChaged(false, packageName);
                    }
                }
            }
        }
    }
}
