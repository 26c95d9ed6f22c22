/*
 * Static entry point for the common module's features. The logging, permission and update-link
 * calls share one cached component for the WINGA platform, created lazily on first use. If
 * creation fails, the field stays null, the call logs and returns a default, and the next call
 * tries again. The float-button, announcement and activity-page calls instead take a platform and
 * first require that platform to list a common module; they then create a fresh component on every
 * call without caching it. Activity results bypass components and go to the callback manager.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

public final class WACommonProxy {

    private static WAICommon mCommonComponent;

    public static void enableLogcat(Activity activity) {
        // This lazy create-or-return block is repeated in each cached method. A failure leaves the
        // field null, so the feature is skipped apart from the error log.
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.enableLogcat(activity);
    }

    public static void disableLogcat(Activity activity) {
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.disableLogcat(activity);
    }

    /**
     * Forwards tag and message to the cached component; with no component the message is dropped
     * and only the module error is logged.
     */
    public static void log(String tag, String msg) {
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.log(tag, msg);
    }

    /**
     * The Chartboost tracker calls this to echo each forwarded event as platform, event label,
     * timestamp and a multi-line description.
     */
    public static void logEvent(String platform, String event, long time, String line) {
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.logEvent(platform, event, time, line);
    }

    /**
     * Platform result
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates to the callback manager singleton without touching the cached component, so it
        // works even when the common module is unavailable.
        return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void checkSelfPermission(@NonNull final Activity activity,@NonNull String permission, WAPermissionCallback callback) {
        // If the component cannot be created, the callback is never invoked, so a caller waiting
        // on it gets no answer.
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return;
            }
        }
        mCommonComponent.checkSelfPermission(activity, permission, callback);
    }

    public static boolean onRequestPermissionsResult(@NonNull final Activity activity, int requestCode,
                                                     String[] permissions, int[] grantResults) {
        // Returns false when no component can be created.
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                return false;
            }
        }
        return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void getAppUpdateLink(WACallback<String> callback) {
        if (mCommonComponent == null) {
            mCommonComponent = WAComponentFactory.createComponent("WINGA", "CMN");
            // Among the cached methods, only this one reports the missing module to its callback,
            // with CODE_ERROR; the callback may be null.
            if (mCommonComponent == null) {
                Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
                if (callback != null) {
                    callback.onError(WACallback.CODE_ERROR,
                            "WINGA platform not support module CMN", null, null);
                }
                return;
            }
        }
        mCommonComponent.getAppUpdateLink(callback);
    }

    public static void createFloatButton(@NonNull Activity activity, String platform) {
        // The platform must list a common module in the SDK properties before a component is built
        // for it. This check and the factory call can fail separately, each with its own log line.
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return;
        }
        // A new component is obtained on each call and is not kept afterwards; nothing is cached
        // per platform.
        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return;
        }
        commonComponent.createFloatButton(activity);
    }

    /**
     * point and isShow pass straight through to the component with no checks here.
     */
    public static void floatView(@NonNull Activity activity, String platform,Point point, boolean isShow) {
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return;
        }
        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return;
        }
        commonComponent.floatView(activity, point, isShow);
    }

    /**
     * Uses the same two checks as createFloatButton. The component is obtained anew from the
     * factory rather than reused from the one that created the button.
     */
    public static void destoryFloatButton(@NonNull Activity activity, String platform) {
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return;
        }
        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return;
        }
        commonComponent.destoryFloatButton(activity);
    }

    public static void getAnnouncementInfo(@NonNull Activity activity, String platform) {
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return;
        }
        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return;
        }
        commonComponent.getAnnouncementInfo(activity);
    }

    /**
     * Returns null when the platform lacks a common module or no component can be created, so
     * callers must null-check the result.
     */
    public static WAActivityAdPage getActivityAdPage(@NonNull Activity activity, String platform, WACallback<WAResult> callback) {
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return null;
        }

        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return null;
        }
        return commonComponent.getActivityAdPage(activity, callback);
    }

    /**
     * Uses the same two-step lookup as the other platform methods and returns null on either
     * failure.
     */
    public static WAActivityAnalytics getActivityAnalytics(@NonNull Activity activity, String platform) {
        WAComponent moduleCommon = WASdkProperties.getInstance().getComponent(platform, "CMN");
        if (moduleCommon == null) {
            Log.e("WA_INTERFACE_3.6.1", "Common module dose not supported");
            return null;
        }

        WAICommon commonComponent = WAComponentFactory.createComponent(platform, "CMN");
        if (commonComponent == null) {
            Log.e("WA_INTERFACE_3.6.1", "Logcat dose not supported");
            return null;
        }
        return commonComponent.getActivityAnalytics(activity);
    }

}
