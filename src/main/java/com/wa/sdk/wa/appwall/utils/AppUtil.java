package com.wa.sdk.wa.appwall.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts an installed app, or opens an app's page in the store.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * @throws PackageManager.NameNotFoundException when the package has no launch activity here
     */
    public static void launchApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        context.startActivity(intent);
    }

    /**
     * Throws ActivityNotFoundException when no store app is there.
     */
    public static void installFromMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
