/*
 * Finds, downloads, checks and loads hot patch packages for the SDK, and reports each stage to a
 * server. initialize must run first: it sets up the download and patch folders and the preference
 * helper that later steps use, then starts loading any patch stored earlier. checkUpdate sends a
 * signed request on a background executor and posts the result to LocalHandler on the main looper.
 * The handler either passes the result to the caller or calls startUpdate. The download listener,
 * the copy task and the load task also post messages back to that handler, which reports progress
 * through notifyServerPatchStatus. The volatile flags mCheckingUpdate and mUpdating are checked
 * before starting, so a check or update already running turns away a new request.
 */
package com.wa.sdk.wa.hotupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.bean.WAApkInfo;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.hotupdate.model.WAUpdateInfo;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.downloadmanager.DefaultRetryPolicy;
import com.wa.sdk.wa.downloadmanager.DownloadRequest;
import com.wa.sdk.wa.downloadmanager.DownloadStatusListener;
import com.wa.sdk.wa.downloadmanager.WADownloadManager;
import com.wa.sdk.wa.hotupdate.patch.PatchMain;
import com.wa.sdk.wa.hotupdate.patch.PatchResult;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 热更新管理类
 * </pre>
 */
public class WAHotUpdate {

    /**
     * verifyPatchFile returns one of these codes: 0 means every check passed, and any other value
     * names the first check that failed.
     */
    public static final int PATCH_VERIFY_SUCCESS = 0;
    public static final int PATCH_NOT_FOUND = 9;
    public static final int PATCH_MD5_INVALID = 16;
    public static final int PATCH_INFO_ERROR = 17;
    public static final int PATCH_VERSION_INVALID = 18;
    public static final int PATCH_SIGN_INVALID = 19;

    /**
     * Number of threads given to the WADownloadManager that download creates for each patch.
     */
    private static final int DOWNLOADER_THREAD_NUM = 2;
    /**
     * Expected signature digest. verifyPatchFile compares it with WAUtil.getSignSHAWithMD5 of the
     * patch APK's first signature.
     */
    private static final String SDK_SIGN_SHA_BASE64 = "5c377805ab778629ab15229f947dff04";

    /**
     * Set once when the class loads, and read by every public entry point and by the patch loading
     * paths.
     */
    private static boolean mSupported = false;
    static {
        // mSupported ends up true only for API levels 15 to 19, and only if the native library
        // loads. Levels 20 to 21 and 22 and up set it false, and level 14 and below keep the
        // default false. For example, API 19 falls through to the third branch and loads the
        // library. Any Throwable from loadLibrary, such as a missing library, sets it back to
        // false.
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                mSupported = false;
            } else if ((Build.VERSION.SDK_INT > 19) && (Build.VERSION.SDK_INT <= 21)) {
                mSupported = false;
            } else if (Build.VERSION.SDK_INT > 14) {
                System.loadLibrary("dexposed");
                mSupported = true;
            }
        } catch (Throwable e) {
            mSupported = false;
            e.printStackTrace();
        }
    }

    /**
     * Created lazily in getInstance under the class lock, so callers on any thread share one
     * instance.
     */
    private static WAHotUpdate mInstance = null;
    private Context mAppContext;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever executor thread
     * posted the message. Handler state changes such as mUpdateInfo also happen there.
     */
    private final LocalHandler mHandler = new LocalHandler(Looper.getMainLooper());

    private boolean mInitialized = false;
    /**
     * Set to true when checkUpdate gets a null callback. handleCheckResultMessage then starts the
     * download without asking the caller.
     */
    private boolean mAutoUpdate = true;
    /**
     * Volatile because executor threads clear these flags while caller threads read them.
     */
    private volatile boolean mCheckingUpdate = false;
    private volatile boolean mUpdating = false;
    /**
     * True while the background task is inspecting the stored patch. loadPatchIfExists returns
     * early while it is set.
     */
    private boolean mLoadingPatch = false;

    /**
     * The download folder holds raw downloads. The patch folder holds copies that passed
     * verification. Both live under the external cache directory, or under the internal one if
     * that is missing.
     */
    private File mDownloadFolder;
    private File mPatchFolder;

    /**
     * Result of the latest check. It is reset to null at the start of each check, and its MD5 is
     * used when a finished download is verified.
     */
    private WAUpdateInfo mUpdateInfo;
    private WASharedPrefHelper mSharedPrefHelper;
    /**
     * Caller callbacks. The handler calls them on the main thread; a null value means results are
     * not reported.
     */
    private WACallback<WAUpdateInfo> mCheckUpdateCallback;
    private WACallback<String> mUpdateCallback;

    /**
     * Result of the last PatchMain.load call, set on an executor thread.
     */
    private PatchResult mPatchResult;

    private WAHotUpdate() {
    }

    /**
     * The lock covers both the null test and the creation, so two threads cannot each create an
     * instance.
     */
    public static WAHotUpdate getInstance() {
        synchronized (WAHotUpdate.class) {
            if (mInstance == null) {
                mInstance = new WAHotUpdate();
            }

            return mInstance;
        }
    }

    /**
     * <p>初始化接口</p>
     *
     * @param context
     */
    public void initialize(Context context) {
        // Repeat calls skip setup but still try to load the stored patch again.
        if (mInitialized) {
            loadPatchIfExists();
            return;
        }

        // Keeps the application context rather than the caller's, because the singleton outlives
        // any Activity.
        mAppContext = context.getApplicationContext();
        WANetworkManager.getInstance().registerNetworkObserver(mNetworkObserver);
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache directory is used instead.
        File parentDir = mAppContext.getExternalCacheDir();
        if (parentDir == null) {
            parentDir = mAppContext.getCacheDir();
        }

        mDownloadFolder = new File(parentDir, "download");
        mPatchFolder = new File(parentDir, "patch");

        // The result of mkdirs is not checked. A folder that cannot be created shows up later as a
        // failed download or copy.
        if (!mDownloadFolder.exists()) {
            mDownloadFolder.mkdirs();
        }

        if (!mPatchFolder.exists()) {
            mPatchFolder.mkdirs();
        }

        // Preference file holding wa_sdk_patch_path, wa_sdk_patch_md5 and wa_sdk_patch_id across
        // launches.
        mSharedPrefHelper = WASharedPrefHelper.newInstance(mAppContext, "wa_sdk_config");

        // Set before loadPatchIfExists so that the background task finds mSharedPrefHelper and
        // mAppContext already assigned.
        mInitialized = true;
        loadPatchIfExists();
    }

    /**
     * <p>检查新版本</p>
     *
     * @param callback 回调
     */
    public void checkUpdate(WACallback<WAUpdateInfo> callback) {
        // Guards run in order: device support (-401), network (-402), hot patch switch (400),
        // initialization (400). Each calls the callback, if there is one, and stops.
        if (!mSupported) {
            if (null != callback) {
                callback.onError(-401, "Device not supported", null, null);
            }
            return;
        }

        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            mCheckingUpdate = false;
            if (null != callback) {
                callback.onError(-402, "Network unavailable", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isHotPatchEnabled()) {
            mCheckingUpdate = false;
            if (null != callback) {
                callback.onError(400, "Hot patch update disabled", null, null);
            }
            return;
        }

        if (!mInitialized) {
            mCheckingUpdate = false;
            if (null != callback) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        // A check or update already in progress makes this call return with no callback at all.
        if (mCheckingUpdate || mUpdating) {
            return;
        }

        mCheckingUpdate = true;
        mCheckUpdateCallback = callback;
        mUpdateInfo = null;
        // With no callback the caller cannot decide, so the result goes straight into startUpdate.
        mAutoUpdate = (null == mCheckUpdateCallback);

        // Runs on the executor because the HTTP post blocks.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAUpdateInfo result = new WAUpdateInfo();

                // The order of these values is part of the signature: osign is the MD5 hex of this
                // exact concatenation, so reordering them changes the sign.
                StringBuilder sb = new StringBuilder();
                long ots = WAUtil.getCurrentTimestamp();
                sb.append(WASdkProperties.getInstance().getPatchVersion())
                        .append(WASdkProperties.getInstance().getSdkId())
                        .append(WASdkVersion.SDK_VER)
                        .append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkProperties.getInstance().getAppPackageName())
                        .append(WASdkProperties.getInstance().getPublishAppVer())
                        .append(WASdkProperties.getInstance().getChannel())
                        .append(WASdkProperties.getInstance().getOS())
                        .append(WASdkProperties.getInstance().getClientOsVersion())
                        .append(WASdkProperties.getInstance().getClientModel())
                        .append(WASdkProperties.getInstance().getDeviceId())
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(ots)
                        .append(WASdkProperties.getInstance().getUserId());

                // If MD5 is not available, osign stays null and the request is still sent.
                String osign = null;
                try {
                    osign = WAUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException ex) {
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Check patch update/Get sign string failed: " + LogUtil.getStackTrace(ex));
                }

                LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Check patch update/sign:" + osign);

                int patchVersion = WASdkProperties.getInstance().getPatchVersion();
                // 补丁文件不存在时，重置 patchVersion。
                String oldPatchPath = mSharedPrefHelper.getString("wa_sdk_patch_path", "");
                // With no stored patch path, or a path whose file is gone, the request reports
                // version 0 and the stored version is reset to match.
                if (StringUtil.isEmpty(oldPatchPath) || !(new File(oldPatchPath)).exists()) {
                    patchVersion = 0;
                    WASdkProperties.getInstance().setPatchVersion(patchVersion);
                }

                // TreeMap keeps the parameter keys in sorted order when they are handed to
                // httpPostRequest.
                SortedMap<String, Object> requestParams = new TreeMap<>();
                requestParams.put("patchVersion", patchVersion);
                requestParams.put("sdkId", WASdkProperties.getInstance().getSdkId());
                requestParams.put("sdkVersion", WASdkVersion.SDK_VER);
                requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParams.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
                requestParams.put("publishAppId", WASdkProperties.getInstance().getAppPackageName());
                requestParams.put("publishAppVer", WASdkProperties.getInstance().getPublishAppVer());
                requestParams.put("platformId", WASdkProperties.getInstance().getChannel());
                requestParams.put("clientOs", WASdkProperties.getInstance().getOS());
                requestParams.put("clientOsVersion", WASdkProperties.getInstance().getClientOsVersion());
                requestParams.put("clientModel", WASdkProperties.getInstance().getClientModel());
                requestParams.put("deviceId", WASdkProperties.getInstance().getDeviceId());
                requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParams.put("ots", ots);
                requestParams.put("userId", WASdkProperties.getInstance().getUserId());
                requestParams.put("osign", osign);

                try {
                    String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/patch/update/check.do";
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParams);
                    String responseData = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Check patch update/response data:" + responseData);

                    // With HTTP 200, the JSON "code" decides the outcome. Only code 200 fills in
                    // the patch fields, read from the keys exactly as named. Any other code keeps
                    // the server message, or falls back to a generic one.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jObj = new JSONObject(responseData);
                        int code = jObj.optInt("code");
                        String message = jObj.optString("msg");
                        result.setCode(code);
                        if (200 == code) {
                            result.setMessage(StringUtil.isEmpty(message) ? "Get data success" : message);
                            result.setHasUpdate(jObj.optBoolean("upgrated"));

                            // The patch id is stored now so that notifyServerPatchStatus can
                            // include it in later stage reports.
                            int patchId = jObj.optInt("patchId");
                            mSharedPrefHelper.saveInt("wa_sdk_patch_id", patchId);

                            result.setPatchId(patchId);
                            result.setPatchVersion(jObj.optInt("patchVersion"));
                            result.setMd5(jObj.optString("patchEncrypt"));
                            result.setModuleId(jObj.optString("moduleId"));
                            result.setForceUpdate(jObj.optBoolean("isMandatory"));
                            result.setDownloadUrl(jObj.optString("downloadUrl"));  // 补丁下载地址
                        } else {
                            result.setMessage(StringUtil.isEmpty(message) ? "Http request error" : message);
                        }
                    } else {
                        // A non-200 response is still parsed as JSON. For example, server code 500
                        // with msg "busy" gives code 400 and the message "Http request error:
                        // 500--busy". A body that is not JSON throws and is handled below.
                        JSONObject jObj = new JSONObject(responseData);
                        int responseCode = jObj.optInt("code");
                        String message = jObj.optString("msg");
                        result.setCode(400);
                        result.setMessage("Http " + "request error: " + responseCode + (StringUtil.isEmpty(message) ? "" : ("--" + message)));
                    }
                } catch (IOException | JSONException ex) {
                    // IO and JSON failures also become code 400, with the exception text as the
                    // message.
                    result.setCode(400);
                    result.setMessage(ex.toString());
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Check patch update/error: " + LogUtil.getStackTrace(ex));
                }

                // Cleared before posting, so a checkUpdate call made from the result callback is
                // not turned away as busy.
                mCheckingUpdate = false;

                // 返回回调
                mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_CHECK_RESULT, result));
            }
        });
    }

    /**
     * <p>下载补丁新版本</p>
     *
     * @param updateInfo 补丁信息
     * @param callback   回调
     */
    public void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback) {
        // Same guards as checkUpdate, plus checks for usable update info and an update already
        // running. Unlike checkUpdate, a busy state is reported to the callback as an error.
        if (!mSupported) {
            mUpdating = false;
            if (null != callback) {
                callback.onError(-401, "Device not supported", null, null);
            }
            return;
        }

        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            mUpdating = false;
            if (null != callback) {
                callback.onError(-402, "Network unavailable", null, null);
            }
            return;
        }

        if (!WASdkProperties.getInstance().isHotPatchEnabled()) {
            mUpdating = false;
            if (null != callback) {
                callback.onError(400, "Hot patch update disabled", null, null);
            }
            return;
        }

        if (!mInitialized) {
            mCheckingUpdate = false;
            if (null != callback) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }

        // Null info, or info without an update, is rejected before any download starts.
        if ((null == updateInfo) || !updateInfo.hasUpdate()) {
            mUpdating = false;
            if (null != callback) {
                callback.onError(400, "New version not found", null, null);
            }
            return;
        }

        if (mUpdating) {
            if (null != callback) {
                callback.onError(400, "Patch is updating!", null, null);
            }
            return;
        }

        mUpdateCallback = callback;
        mUpdateInfo = updateInfo;
        // Set before the download begins. It is cleared again by the download failure listener or
        // by the copy task.
        mUpdating = true;
        download(updateInfo.getDownloadUrl(), updateInfo.getPatchVersion(), mUpdateCallback);
    }

    /**
     * 开始下载新补丁
     *
     * @param downloadUrl   下载地址
     * @param patchVersion  补丁版本
     * @param updateCallback
     */
    private void download(String downloadUrl, final int patchVersion, WACallback<String> updateCallback) {
        // The destination name comes from the patch version. For example, version 12 is saved as
        // ghw_sdk_patch_v12.apk in the download folder.
        Uri downloadUri = Uri.parse(downloadUrl);
        File destinationFile = new File(mDownloadFolder, getPatchFileName(patchVersion));
        Uri destinationUri = Uri.fromFile(destinationFile);

        // The handler only logs this message.
        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_START_DOWNLOAD, downloadUrl));
        // The request carries a fixed custom header, the default retry policy and high priority,
        // and writes straight to the destination file.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "WA-Sdk-Patch")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--onDownloadComplete: " + id);

                        // The listener rebuilds the same path from patchVersion rather than using
                        // the download id.
                        File localFile = new File(mDownloadFolder, getPatchFileName(patchVersion));
                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_DOWNLOAD_FINISHED, localFile));
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        LogUtil.i(WASdkConstants.TAG, "WAHotUpdate--onDownloadFailed: " + errorMessage);
                        // Cleared on the listener thread before the error is posted, so a new
                        // startUpdate is accepted once the failure is known.
                        mUpdating = false;
                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_DOWNLOAD_ERROR, errorMessage));
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        LogUtil.i(WASdkConstants.TAG, "WAHotUpdate--onProgress: " + progress);
                    }
                });

        // Each download gets its own manager with DOWNLOADER_THREAD_NUM threads.
        WADownloadManager downloadManager = new WADownloadManager(DOWNLOADER_THREAD_NUM);
        int downloadId = downloadManager.add(downloadRequest);
        LogUtil.i(WASdkConstants.TAG, "WAHotUpdate--downloadId: " + downloadId);
    }

    /**
     * <p>加载补丁</p>
     *
     */
    private void loadPatchIfExists() {
        // Nothing to load on unsupported devices, or while another load task is still running.
        if (mLoadingPatch || !mSupported) return;

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                mLoadingPatch = true;

                // The stored path points into the patch folder. It is written only by
                // copyPatchFile after a successful copy.
                String oldPatchPath = mSharedPrefHelper.getString("wa_sdk_patch_path", "");

                if (StringUtil.isEmpty(oldPatchPath)) {
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--No old patch file found!");
                    mLoadingPatch = false;
                } else {
                    File patchFile = new File(oldPatchPath);

                    // A stored path whose file is gone leaves stale keys, so they are cleared and
                    // the next check reports version 0.
                    if (!patchFile.exists()) {
                        LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--No old patch file found!");

                        clearCache();
                        mLoadingPatch = false;
                    } else {
                        // 1、加载缓存文件
                        String md5 = mSharedPrefHelper.getString("wa_sdk_patch_md5", "");
                        // The stored file is verified again against the saved MD5 and the expected
                        // signature before loading. A failure clears the stored keys and deletes
                        // the file.
                        int errorCode = verifyPatchFile(patchFile, md5, SDK_SIGN_SHA_BASE64);

                        if (errorCode == PATCH_VERIFY_SUCCESS) {
                            loadPatchFile(mAppContext, patchFile);
                        } else {
                            clearCache();
                            FileUtil.deleteFile(patchFile);
                        }

                        // 2、删除无用的旧补丁文件，节省空间
                        File parentDir = patchFile.getParentFile();
                        File[] patchFiles = parentDir.listFiles();

                        for (File file : patchFiles) {
                            if (!patchFile.equals(file)) {
                                FileUtil.deleteFile(file);
                            }
                        }

                        mLoadingPatch = false;
                    }
                }
            }
        });
    }

    /**
     * Removes path, version and MD5. The patch id is kept, so later stage reports still include
     * it.
     */
    private void clearCache() {
        mSharedPrefHelper.remove("wa_sdk_patch_path");
        mSharedPrefHelper.remove("wa_sdk_patch_version");
        mSharedPrefHelper.remove("wa_sdk_patch_md5");
    }

    /**
     * Registered in initialize. Network changes do not trigger any action.
     */
    private WANetworkObserver mNetworkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isNetworkConnected, NetworkInfo activeNetwork, NetworkInfo lastActiveNetwork) {
        }
    };

    /**
     * <p>{@link LocalHandler} 局部Handler 异步处理返回数据</p>
     *
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        /**
         * Message codes posted by the download, copy and load steps. Each one is handled on the
         * main looper.
         */
        public static final int MSG_CHECK_RESULT = 0;
        public static final int MSG_START_DOWNLOAD = 1;
        public static final int MSG_PROGRESS_UPDATE = 2;
        public static final int MSG_DOWNLOAD_FINISHED = 3;
        public static final int MSG_DOWNLOAD_ERROR = 4;
        public static final int MSG_COPY_FILE_SUCCESS = 5;
        public static final int MSG_COPY_FILE_ERROR = 6;
        public static final int MSG_LOAD_PATCH_SUCCESS = 7;
        public static final int MSG_LOAD_PATCH_ERROR = 8;

        public LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what. Each case either reports a stage to the server, calls the
            // caller's callbacks, or both.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_RESULT:
                    handleCheckResultMessage(msg);
                    break;

                // 开始下载补丁文件，下载地址：
                case MSG_START_DOWNLOAD:
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Patch start download, from url: " + msg.obj);
                    break;

                // 更新补丁下载状态:
                case MSG_PROGRESS_UPDATE:
                    break;

                // The download success is reported first, then copyPatchFile verifies the file and
                // moves it into the patch folder.
                case MSG_DOWNLOAD_FINISHED:
                    // 上报补丁下载完成
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_DOWNLOAD, WASdkConstants.PATCH_STATUS_SUCC);
                    // 复制文件到补丁目录，并设定和保存 flag
                    handleDownloadFinishedMessage(msg);
                    break;

                // The download failure is reported to the server and to the update callback;
                // mUpdating was already cleared by the listener.
                case MSG_DOWNLOAD_ERROR:
                    // 下载错误
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Patch file download error: " + msg.obj);
                    //上报补丁下载状态
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_DOWNLOAD, WASdkConstants.PATCH_STATUS_FAIL);
                    if (null != mUpdateCallback) {
                        mUpdateCallback.onError(400, "Patch file download failed", null, null);
                    }
                    break;

                // msg.obj is the installed file in the patch folder. Its absolute path is passed
                // to the caller's success callback.
                case MSG_COPY_FILE_SUCCESS:
                    // 文件复制成功
                    File newPatchFile = (File) msg.obj;
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--New version patch file install succeed!" + newPatchFile.getAbsolutePath());
                    if (null != mUpdateCallback) {
                        mUpdateCallback.onSuccess(200, "Patch file download failed", newPatchFile.getAbsolutePath());
                    }
                    break;

                // Load outcomes are only reported to the server; no caller callback is involved.
                case MSG_LOAD_PATCH_SUCCESS:
                    //上报补丁加载状态
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_APPLY_PATCH, WASdkConstants.PATCH_STATUS_SUCC);
                    break;

                case MSG_LOAD_PATCH_ERROR:
                    //上报补丁加载状态
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_APPLY_PATCH, WASdkConstants.PATCH_STATUS_FAIL);
                    break;

                // Removing the patch id makes later stage reports read the default 0 from getInt.
                case MSG_COPY_FILE_ERROR:
                    // 文件复制失败
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--New version patch file install error!");
                    // 清除 patch id
                    mSharedPrefHelper.remove("wa_sdk_patch_id");

                    if (null != mUpdateCallback) {
                        mUpdateCallback.onError(400, "Patch file download failed", null, null);
                    }
                    break;
            }
        }

        /**
         * msg.obj is the WAUpdateInfo built by checkUpdate's background task.
         */
        private void handleCheckResultMessage(Message msg) {
            WAUpdateInfo result = (WAUpdateInfo)msg.obj;

            if (null == result) {
                if (null != mCheckUpdateCallback) {
                    mCheckUpdateCallback.onError(400, "Check update failed", null, null);
                }

                return;
            }

            // In auto or forced mode, startUpdate runs with a null callback, so later download
            // results reach no caller. A result with no update is rejected there without any
            // report. Only a forced update also tells the check callback.
            mUpdateInfo = result;
            if ((mAutoUpdate) || result.isForceUpdate()) {
                // 自动更新或强制更新时，直接下载
                startUpdate(result, null);
                if (null != mCheckUpdateCallback) {
                    if (result.isForceUpdate()) {
                        mCheckUpdateCallback.onSuccess(200, "Check update success, file would be download automatically because of force update", result);
                    }
                }
            } else {
                // In manual mode the caller decides: result code 200 is a success, and any other
                // code is an error that carries the result as data.
                if (null != mCheckUpdateCallback) {
                    switch (result.getCode()) {
                        case 200:
                            mCheckUpdateCallback.onSuccess(200, "Check update success", result);
                            break;
                        default:
                            mCheckUpdateCallback.onError(400, "Check update failed", result, null);
                            break;
                    }
                }
            }
        }

        /**
         * The copy keeps the downloaded file's name, so the version stays in the name. The
         * expected MD5 comes from the last check result.
         */
        private void handleDownloadFinishedMessage(Message msg) {
            // 复制到补丁目录（复制前校验补丁文件）
            File downloadedFile = (File)msg.obj;

            LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Patch file download finished, local file: " + downloadedFile.getAbsolutePath());
            File file = new File(mPatchFolder, downloadedFile.getName());
            copyPatchFile(downloadedFile, file, (null == mUpdateInfo ? "" : mUpdateInfo.getMd5()));
        }
    }

    /**
     * 获取补丁文件名
     *
     * @param versionCode patch version
     * @return 补丁文件名， 命名规则：ghw_sdk_patch_v{xxx}.apk
     */
    private String getPatchFileName(int versionCode) {
        // For example, version 3 gives ghw_sdk_patch_v3.apk. download, its listener and the copy
        // step all rely on this one rule.
        return "ghw_sdk_patch_v" + versionCode + ".apk";
    }

    /**
     * 校验补丁文件，文件必须符合以下条件：
     * 1、文件必须存在
     * 2、文件的 MD5 相符
     * 3、文件的数字签名相符
     *
     * @param patchFile 补丁文件
     * @param md5       相应的 MD5，16 进制
     * @param sign      签名的 MD5
     * @return 0 成功, 其它失败
     */
    private int verifyPatchFile(File patchFile, String md5, String sign) {
        //校验文件是否存在
        int result = 0;

        // Checks run in order and return at the first failure: file exists, MD5 matches, APK info
        // can be read, first signature digest matches.
        if (patchFile == null || !patchFile.exists()) {
            result = PATCH_NOT_FOUND;
            return result;
        }

        //检查并验证 MD5
        try {
            // Any exception here, including a null md5 in the equals call, is reported as
            // PATCH_MD5_INVALID.
            String fileMD5 = WAUtil.getFileMD5(patchFile.getAbsolutePath());
            if (!md5.equals(fileMD5)) {
                result = PATCH_MD5_INVALID;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = PATCH_MD5_INVALID;
            return result;
        }

        WAApkInfo apkInfo = WAUtil.getAPKInfo(patchFile.getAbsolutePath());

        if (null == apkInfo) {
            result = PATCH_INFO_ERROR;
            return result;
        }

        // Only the first signature of the APK is hashed and compared.
        String signMD5 = WAUtil.getSignSHAWithMD5(apkInfo.getSignatures()[0]);
        if (!sign.equals(signMD5)) {
            result = PATCH_SIGN_INVALID;
        }

        return result;
    }

    /**
     * 将下载好的补丁文件复制到补丁目录，并更新SharedPreference
     *
     * @param from 下载的临时文件
     * @param to   目标文件
     * @param md5  文件的 MD5，16 进制
     */
    private void copyPatchFile(final File from, final File to, final String md5) {
        // These guards post a copy error at once. A source equal to the target is rejected because
        // copying would overwrite the file it reads from.
        if (from == null || to == null || !from.exists() || from.equals(to)) {
            mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);
            return;
        }

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // APK info is read before verification so that its version code can be stored
                // after the copy; if it cannot be read, version 0 is stored.
                WAApkInfo apkInfo = WAUtil.getAPKInfo(from.getAbsolutePath());

                // The download is verified again with the MD5 from the check result. The verify
                // stage is reported to the server before the copy starts.
                if (verifyPatchFile(from, md5, SDK_SIGN_SHA_BASE64) == 0) {
                    //上报补丁下载校验状态
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_VERIFY, WASdkConstants.PATCH_STATUS_SUCC);
                    try {
                        // Preferences are written only after the copy succeeds, so
                        // loadPatchIfExists never finds a stored path to a half-written file.
                        // Within this class, the new patch is loaded only through
                        // loadPatchIfExists on a later initialize call.
                        FileUtil.copyFile(from, to);

                        //删除本地缓存下载文件
                        FileUtil.deleteFile(from);

                        //更新缓存配置信息
                        mSharedPrefHelper.saveString("wa_sdk_patch_path", to.getAbsolutePath());
                        mSharedPrefHelper.saveString("wa_sdk_patch_md5", md5);
                        WASdkProperties.getInstance().setPatchVersion((apkInfo == null ? 0 : apkInfo.getVersionCode()));

                        mUpdating = false;

                        mHandler.sendMessage(mHandler.obtainMessage(LocalHandler.MSG_COPY_FILE_SUCCESS, to));
                    } catch (IOException e) {
                        mUpdating = false;
                        mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);

                        LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
                    }
                } else {
                    // A file that fails verification is deleted from the download folder, and the
                    // verify failure is reported.
                    mUpdating = false;
                    FileUtil.deleteFile(from);
                    //上报补丁下载校验状态
                    notifyServerPatchStatus(WASdkConstants.PATCH_PROGRESS_VERIFY, WASdkConstants.PATCH_STATUS_FAIL);
                    mHandler.sendEmptyMessage(LocalHandler.MSG_COPY_FILE_ERROR);
                }
            }
        });
    }

    /**
     * 加载补丁
     * @param apkFile
     */
    private void loadPatchFile(final Context context, final File apkFile) {
        // Repeats the support and file checks because this method is the only place that calls
        // PatchMain.
        if (!mSupported) {
            LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Device not supported");
            return;
        }

        if (apkFile == null || !apkFile.exists()) {
            LogUtil.w(WASdkConstants.TAG, "WAHotUpdate--No patch file found!");
            return;
        }

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // Loading runs on the executor. Success or failure is posted so the handler can
                // report the apply stage.
                mPatchResult = PatchMain.load(context, apkFile.getPath(), null);
                if (mPatchResult.isSuccess()) {
                    mHandler.sendEmptyMessage(LocalHandler.MSG_LOAD_PATCH_SUCCESS);
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--patch success!");
                } else {
                    mHandler.sendEmptyMessage(LocalHandler.MSG_LOAD_PATCH_ERROR);
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--patch error is " + mPatchResult.getErrorInfo());
                }
            }
        });
    }

    /**
     * <p>上报补丁下载状态</p>
     *
     * @param progress 1-下载，2-校验 3-加载
     * @param status   状态：0-成功，1-失败
     */
    private void notifyServerPatchStatus(final int progress, final int status) {
        // Runs on the executor so the HTTP post never blocks the main thread. Failures are only
        // logged and never reach the caller's callbacks.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String clientId = WACoreProxy.getClientId(mAppContext);
                // Reads the id saved by checkUpdate, or 0 if it is missing or was removed after a
                // copy failure.
                int patchId = mSharedPrefHelper.getInt("wa_sdk_patch_id", 0);

                StringBuilder sb = new StringBuilder();
                // The sign string is a plain concatenation. For example, patchId 5, clientId "c1",
                // userId "u1", progress 1 and status 0 give "5c1u110", and osign is its MD5 hex.
                sb.append(patchId)
                        .append(clientId)
                        .append(WASdkProperties.getInstance().getUserId())
                        .append(progress)
                        .append(status);

                LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--sign string:" + sb.toString());

                //计算业务端签名，执行算法：  MD5(patchId + clientId + userId + progress +status)
                String osign = null;
                try {
                    osign = WAUtil.getMD5Hex(sb.toString());
                } catch (NoSuchAlgorithmException ex) {
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--Get sign string failed: " + LogUtil.getStackTrace(ex));
                }

                LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--sign:" + osign);

                // The same values go into a sorted map, together with the computed sign.
                SortedMap<String, Object> requestParams = new TreeMap<>();
                requestParams.put("patchId", patchId);
                requestParams.put("clientId", clientId);
                requestParams.put("userId", WASdkProperties.getInstance().getUserId());
                requestParams.put("progress", progress);
                requestParams.put("status", status);
                requestParams.put("osign", osign);

                try {
                    String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/patch/update/callback.do";
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, requestParams);
                    String responseData = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--response data:" + responseData);

                    // The response is only logged. A failed report is not retried and does not
                    // change any state.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject jObj = new JSONObject(responseData);
                        int code = jObj.optInt("code");
                        String message = jObj.optString("msg");
                        if (200 == code) {
                            LogUtil.i(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--success: " + message);
                        }
                    } else {
                        JSONObject jObj = new JSONObject(responseData);
                        int code = jObj.optInt("code");
                        String message = jObj.optString("msg");

                        LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--error code: " + code + " message:" + message);
                    }
                } catch (IOException | JSONException ex) {
                    LogUtil.e(WASdkConstants.TAG, "WAHotUpdate--Patch Notify--exception: " + LogUtil.getStackTrace(ex));
                }
            }
        });
    }
}
