/*
 * Requests Android runtime permissions one at a time and delivers each outcome to a callback
 * stored under a request code. The code is 100 plus a per-permission offset. The hosting activity
 * must forward its permission results to onRequestPermissionsResult. A grant reports to the stored
 * callback and removes it. A denial without "don't ask again" shows a rationale dialog that can
 * ask again. A denial with it shows a bottom dialog leading to the app's system settings page. A
 * single shared instance keeps the callback map, so a request and its result reach the same map.
 */
package com.wa.sdk.wa.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.WindowManager;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.WAUtil;

import java.util.HashMap;
import java.util.Map;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public class WAPermissionManager {
    /**
     * Added to each enum offset, so request codes run from 100 to 104.
     */
    private static final int PERMISSION_REQUEST_CODE_OFFSET = 100;
    private static WAPermissionManager mInstance = null;

    /**
     * Holds at most one callback per request code. A second check of the same permission before
     * the first result arrives replaces the earlier callback.
     */
    private final Map<Integer, WAPermissionCallback> mPermissionCallbacks
            = new HashMap<>();

    private WAPermissionManager(){

    }
    
    public static WAPermissionManager getInstance(){
        // Creates the instance lazily under the class lock, so concurrent first calls get the same
        // object.
        synchronized (WAPermissionManager.class){
            if(mInstance == null){
                mInstance = new WAPermissionManager();
            }
            return mInstance;
        }
    }

    public boolean isPermissionGranted(Activity activity, String permission){
        return ActivityCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission,
                                    WAPermissionCallback callback){
        if(!isPermissionGranted(activity, permission)){
            // Permissions other than the four mapped ones all get code -1.
            int requestCode = getRequestCode(permission);
            addCallback(requestCode, callback);

            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        } else {
            // When already granted, no request is made and the callback runs at once with true,
            // without being stored.
            if(callback != null){
                callback.onRequestPermissionResult(
                        new String[]{ permission },
                        new boolean[]{ true }
                );
            }
        }
    }

    /**
     * Returns null without the phone-state permission; it does not ask for it.
     */
    public String getDeviceId(Activity activity){
        if(isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)){
            return WAUtil.getDeviceId(activity);
        } else {
            return null;
        }
    }

    public boolean onRequestPermissionsResult(final Activity activity, final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Only results for exactly one permission are handled. Empty or multi-permission results
        // return false and leave any stored callback in place.
        if(permissions != null && permissions.length > 0
                && grantResults !=null && grantResults.length > 0){
            if(permissions.length != 1 || grantResults.length != 1){
                return false;
            }
        } else {
            return false;
        }

        if(PackageManager.PERMISSION_DENIED == grantResults[0]){
            String permission = permissions[0];
            // After a denial this is false when the user chose not to be asked again, so the only
            // way forward is the settings screen. The message name used here is fixed whatever the
            // permission.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                showPermissionSettingDialog(activity, requestCode, "wa_sdk_permission_need_get_accounts",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                WAPermissionCallback callback = pullCallback(requestCode);
                                if(callback != null){
                                    callback.onRequestPermissionResult(
                                            permissions,
                                            new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]}
                                    );
                                }
                            }
                        });
                // True tells the caller the result was consumed here.
                return true;
            } else {
                // The rationale dialog is shown, yet the method still falls through to return
                // false.
                String resName = getMsgResName(permission);
                showRequestPermissionRationale(activity, permissions[0],
                        requestCode, resName);
            }
        } else {
            // The granted path: the callback is pulled, told true and dropped.
            WAPermissionCallback callback = pullCallback(requestCode);
            if(callback != null){
                callback.onRequestPermissionResult(
                        permissions,
                        new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]}
                );
            }
            return true;
        }
        
        return false;
    }

    private void addCallback(int requestCode, WAPermissionCallback callback){
        synchronized (mPermissionCallbacks){
            mPermissionCallbacks.put(requestCode, callback);
        }
    }

    /**
     * Removes the callback as it is read, so one stored callback is called at most once.
     */
    private WAPermissionCallback pullCallback(int requestCode){
        WAPermissionCallback waPermissionCallback = null;
        synchronized (mPermissionCallbacks){
            if(mPermissionCallbacks.containsKey(requestCode)){
                waPermissionCallback = mPermissionCallbacks.get(requestCode);
                mPermissionCallbacks.remove(requestCode);
            }
        }

        return waPermissionCallback;
    }

    /**
     * Permissions without their own message fall back to the generic message name.
     */
    private String getMsgResName(String permission){
        String name;
        if (Manifest.permission.GET_ACCOUNTS.equals(permission)){
            name = "wa_sdk_permission_get_accounts";
        }else if (Manifest.permission.READ_PHONE_STATE.equals(permission)){
            name = "wa_sdk_permission_read_phone_state";
        }else{
            name = "wa_sdk_permission_need_get_accounts";
        }

        return name;
    }

    private int getRequestCode(String permission) {
        int code = -1;
        if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            // For example, GET_ACCOUNTS has offset 1, giving request code 101.
            code = RequestCodeOffset.PermissionGetAccounts.toRequestCode();
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            code = RequestCodeOffset.PermissionReadPhoneState.toRequestCode();
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            code = RequestCodeOffset.PermissionWriteExternalStorage.toRequestCode();
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            code = RequestCodeOffset.PermissionReadExternalStorage.toRequestCode();
        }
        return code;
    }

    private void showRequestPermissionRationale(@NonNull final Activity activity,
						@NonNull final String permission, @NonNull final int requestCode, @NonNull String msgName){

        final Resources resources = activity.getResources();
        final String packageName = activity.getPackageName();
        final ApplicationInfo info = activity.getApplicationInfo();
        // Uses "App" as the label when no ApplicationInfo is available.
        String applicationName = info == null ? "App" : info.loadLabel(activity.getPackageManager()).toString();

        String info_msg = resources.getString(resources.getIdentifier(msgName, "string", packageName));
        // A message containing %s gets the app label filled in; messages without it are used as
        // they are.
        if(info_msg.contains("%s")){
            info_msg = String.format(info_msg, applicationName);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(info_msg)
                .setNegativeButton(resources.getIdentifier("wa_sdk_permission_return", "string", packageName),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                            }
                        })
                .setPositiveButton(resources.getIdentifier("wa_sdk_permission_confirm", "string", packageName),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
					// Confirming gives up: the callback is told false and removed, and no new
					// request is made.
					WAPermissionCallback callback = pullCallback(requestCode);
					if(callback != null){
						callback.onRequestPermissionResult(new String[]{permission},new boolean[]{false});
					}
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
				}
			}).create();

        dialog.show();
    }


    private void showPermissionSettingDialog(final Activity activity, final int requestCode,
                                             String msgName, DialogInterface.OnCancelListener cancelListener){
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        ApplicationInfo info = activity.getApplicationInfo();
        String applicationName = info == null ? "App" : info.loadLabel(activity.getPackageManager()).toString();
        
        String info_msg = resources.getString(
                resources.getIdentifier(msgName, "string", packageName));
        if(info_msg.contains("%s")){
            info_msg = String.format(info_msg, applicationName);
        }

        // show() is chained into the builder, so the dialog is already visible when the cancel
        // listener and window size are set below.
        AlertDialog dialog = new AlertDialog.Builder(activity,
                resources.getIdentifier("BottomFillDialog", "style", packageName))
                .setMessage(info_msg)
                .setPositiveButton(
                        resources.getIdentifier("wa_sdk_permission_settings", "string", packageName),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings button reports onCancel and drops the callback
                                // before opening settings. A button click dismisses rather than
                                // cancels the dialog, so the cancel listener does not run here.
                                WAPermissionCallback callback = pullCallback(requestCode);
                                if(callback != null){
                                    callback.onCancel();
                                }

                                openApplicationDetailSettings(activity);
                            }
                        }).show();
        dialog.setOnCancelListener(cancelListener);
        
        // Set the width and gravity
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void openApplicationDetailSettings(Activity activity) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        // The settings screen's result comes back to the activity under a request code from
        // WACallbackManagerImpl's enum, not one from this class.
        activity.startActivityForResult(
                intent, WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }

    /**
     * PermissionMultiple, offset 0, is not returned by getRequestCode.
     */
    enum RequestCodeOffset {
        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4);

        private final int offset;
        RequestCodeOffset(int offset){
            this.offset = offset;
        }

        public int toRequestCode(){
            return offset + PERMISSION_REQUEST_CODE_OFFSET;
        }
    }
}
