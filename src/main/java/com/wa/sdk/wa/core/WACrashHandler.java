/*
 * Installs itself as the process-wide uncaught exception handler and handles each crash in the
 * same order. It gathers device, app and SDK details into sorted maps, writes a readable .log
 * report and a JSON .cache file under the external cache directory, then hands the crash to the
 * handler that was installed before it, or kills the process. When initialize runs, and whenever
 * the network observer reports a usable connection, a background scan fills a shared synchronized
 * set with pending .cache paths. uploadCrashLog then queues a task that posts the first pending
 * file with an MD5 signature. The server's reply decides whether that file is deleted or left on
 * disk for a later scan.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WACrashBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WACrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Created lazily by getInstance under the class lock, so every caller gets the same handler,
     * the same maps and the same pending set.
     */
    private static WACrashHandler mInstance = null;
    /**
     * These three maps are TreeMaps, so the report and the JSON list keys alphabetically. They are
     * refilled on each crash, and a key that is put again replaces its old value.
     */
    private SortedMap<String, String> mDeviceInfo = new TreeMap<>();
    private SortedMap<String, String> mAppInfo = new TreeMap<>();
    private SortedMap<String, String> mSdkInfo = new TreeMap<>();
    /**
     * Holds the paths of pending .cache files. Names embed a zero-padded timestamp, so first() in
     * the same directory gives the earliest crash. Compound actions such as isEmpty followed by
     * first() must hold the set's own lock.
     */
    private SortedSet<String> mCacheFiles = Collections.synchronizedSortedSet(new TreeSet<String>());
    /**
     * The default handler that was in place before this one. Every crash is passed on to it after
     * the files are written, so the platform's normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mLocalExceptionHandler;
    private Context mAppContext;
    /**
     * Set only by the first initialize call. uploadCrashLog schedules nothing while it is false.
     */
    private boolean mInitialized = false;
    /**
     * Set while an upload task is queued or running, and cleared by that task on a worker thread.
     * It is volatile so that threads calling uploadCrashLog see the cleared value.
     */
    private volatile boolean mTaskRunning = false;

    private WACrashHandler() {}

    public static WACrashHandler getInstance() {
        synchronized (WACrashHandler.class) {
            if (mInstance == null) {
                mInstance = new WACrashHandler();
            }
        }

        return mInstance;
    }

    /**
     * On the first call it stores the application context, which lives as long as the process,
     * then chains and installs the handler and registers the network observer. Every call, first
     * or later, ends with a rescan of pending crash files.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            scanUnHandledCrashLogCacheFile();
        } else {
            mAppContext = context.getApplicationContext();
            // The previous handler must be read before setDefaultUncaughtExceptionHandler(this)
            // replaces it. Otherwise the chained handler would be this object, and each crash
            // would recurse into itself.
            mLocalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            WANetworkManager.getInstance().registerNetworkObserver(mNetworkObserver);
            mInitialized = true;
            scanUnHandledCrashLogCacheFile();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        if (mLocalExceptionHandler != null) {
            mLocalExceptionHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(WASdkConstants.TAG, "error : ", e);
            }

            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Returns false only for a null throwable, in which case nothing is collected or written.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Collection must run before both saves, because the saves read the three maps rather than
        // taking the values as arguments.
        collectDeviceInfo();
        collectAppInfo(mAppContext);
        collectSDKInfo();

        saveCrashInfo2File(ex);
        saveCrashJSON2File(ex);
        return true;
    }

    private void collectDeviceInfo() {
        mDeviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        mDeviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        mDeviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);
        mDeviceInfo.put("Build.BOARD", Build.BOARD);
        mDeviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        mDeviceInfo.put("Build.DEVICE", Build.DEVICE);
        mDeviceInfo.put("Build.MODEL", Build.MODEL);
        mDeviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        mDeviceInfo.put("Build.BRAND", Build.BRAND);

        // Below API 21 the single CPU_ABI and CPU_ABI2 fields are used. Newer builds join
        // SUPPORTED_ABIS instead, so {"arm64-v8a","armeabi-v7a"} is stored as
        // "[arm64-v8a,armeabi-v7a]".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
            mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
        } else {
            try {
                String[] abis = Build.SUPPORTED_ABIS;
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (String abi : abis) {
                    sb.append(abi).append(",");
                }
                // Removes the comma that follows the last ABI before the closing bracket is added.
                sb.deleteCharAt(sb.lastIndexOf(","));
                sb.append("]");
                mDeviceInfo.put("Build.SUPPORTED_ABIS", sb.toString());
            } catch (NoSuchFieldError e) {
                try {
                    mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                    mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
                } catch (Exception e1) {
                }
            }
        }

        mDeviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        mDeviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Reads the host package's name and version. A null versionName is stored as the text "null",
     * while a missing package is only logged and leaves mAppInfo as it was.
     */
    private void collectAppInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String verName = pi.versionName == null ? "null" : pi.versionName;
                String verCode = String.valueOf(pi.versionCode);
                mAppInfo.put("packageName", pi.packageName);
                mAppInfo.put("versionName", verName);
                mAppInfo.put("versionCode", verCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(WASdkConstants.TAG, "an error occured when collect package info", e);
        }
    }

    private void collectSDKInfo() {
        // Values come from WASdkProperties at crash time. Any null value is later skipped by
        // JSONObject.putOpt, so that key is simply absent from the cache file.
        mSdkInfo.put("sdkVer", WASdkVersion.SDK_VER);
        mSdkInfo.put("sdkId", WASdkProperties.getInstance().getSdkId());
        mSdkInfo.put("patchId", String.valueOf(WASdkProperties.getInstance().getPatchId()));
        mSdkInfo.put("patchVer", String.valueOf(WASdkProperties.getInstance().getPatchVersion()));
        mSdkInfo.put("clientId", WASdkProperties.getInstance().getClientId());
        mSdkInfo.put("appId", WASdkProperties.getInstance().getSdkAppId());
        mSdkInfo.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        mSdkInfo.put("userId", WASdkProperties.getInstance().getUserId());
        mSdkInfo.put("extInfo", WASdkProperties.getInstance().getSdkFingerId());
    }

    /**
     * Builds the readable report from the device and app maps and the stack traces, then writes it
     * to a .log file. SDK details are not included in this report. It returns the file name, or
     * null if the directory cannot be made or writing fails. Without external storage it writes
     * nothing but still returns the name.
     */
    private String saveCrashInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        sb.append("\nApplication information:\n");
        for (Map.Entry<String, String> entry : mAppInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        sb.append("\nError information:\n");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already includes the "Caused by" chain, and the loop then prints each
        // cause's full trace again after it.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb.append(result);
        String fileName = null;
        try {
            // The pattern has fixed-width fields, and SSSS pads milliseconds to four digits, so 42
            // ms becomes 0042. Names therefore sort in time order.
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String time= dateFormat.format(new Date(System.currentTimeMillis()));
            fileName = "crash_" + time + ".log";
            if(FileUtil.hasExternalStorage()){
                String path = "/log/crash";
                File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
                // If the directory is missing and cannot be created, the method returns null
                // before any file is opened.
                if (!dir.exists() && !dir.mkdirs()) {
                    return null;
                }

                FileOutputStream fos = new FileOutputStream(new File(dir,fileName));
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            Log.e(WASdkConstants.TAG, "an error occur while writing file...", e);
            fileName = null;
        }
        return fileName;
    }

    /**
     * Builds the JSON record that the upload path later reads back: device, app and sdk objects
     * plus timestamp and exception. It writes the record as a .cache file named like the .log
     * file. Without external storage it still returns the name with nothing written. It returns
     * null on any exception.
     */
    private String saveCrashJSON2File(Throwable ex) {
        FileOutputStream fos = null;
        JSONObject crashJson = new JSONObject();
        try {
            JSONObject deviceJson = new JSONObject();
            for(Map.Entry<String, String> entry : mDeviceInfo.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                deviceJson.putOpt(key, value);
            }
            crashJson.putOpt("device", deviceJson);

            JSONObject appJson = new JSONObject();
            for(Map.Entry<String, String> entry : mAppInfo.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                appJson.putOpt(key, value);
            }
            crashJson.putOpt("app", appJson);

            JSONObject sdkJson = new JSONObject();
            for(Map.Entry<String, String> entry : mSdkInfo.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                sdkJson.putOpt(key, value);
            }
            crashJson.putOpt("sdk", sdkJson);

            crashJson.putOpt("timestamp", WAUtil.getCurrentTimestamp());
            crashJson.putOpt("exception", getStackTrace(ex));

            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault());
            String time = dateFormat.format(new Date(System.currentTimeMillis()));
            String fileName = "crash_" + time + ".cache";
            if(FileUtil.hasExternalStorage()){
                String path = "/crash/cache";
                File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
                if (!dir.exists()) {
                    // The result of mkdirs is ignored. If the directory could not be made, opening
                    // the stream below throws, and the catch below returns null.
                    dir.mkdirs();
                }

                fos = new FileOutputStream(new File(dir,fileName));
                fos.write(crashJson.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
        } finally {
            // This covers the case where write throws before the close inside the try. Closing a
            // FileOutputStream that is already closed has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds a WACrashBean from a cache file and returns null if the file is empty or not valid
     * JSON. Its extInfo pairs the formatted device info with the fingerprint read now, at upload
     * time, rather than the one stored at crash time.
     */
    private WACrashBean getCrashCacheData(String filePath) {
        final JSONObject crashJson = readCrashJSONFromFile(filePath);
        if (crashJson == null) {
            return null;
        }

        WACrashBean bean = new WACrashBean();
        JSONObject infoJson = crashJson.optJSONObject("device");
        if (infoJson != null) {
            Iterator<String> iterator = infoJson.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = infoJson.optString(key);
                bean.addDeviceInfo(key, value);
            }
        }

        infoJson = crashJson.optJSONObject("app");
        if (infoJson != null) {
            Iterator<String> iterator = infoJson.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = infoJson.optString(key);
                bean.addAppInfo(key, value);
            }
        }

        infoJson = crashJson.optJSONObject("sdk");
        if (infoJson != null) {
            Iterator<String> iterator = infoJson.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = infoJson.optString(key);
                bean.addSdkInfo(key, value);
            }
        }

        // optLong returns 0 when the timestamp key is missing, so an incomplete record still
        // yields a bean.
        bean.setTimestamp(crashJson.optLong("timestamp"));
        bean.setException(crashJson.optString("exception"));

        String info = bean.formatDeviceInfo() + "\n" + "sdkFinger:" + WASdkProperties.getInstance().getSdkFingerId();
        bean.setExtInfo(info);
        return bean;
    }

    /**
     * An empty or unparsable file is deleted here and null is returned. uploadCrashLogAndWaite
     * then reports -101, and that path deletes the file again.
     */
    private JSONObject readCrashJSONFromFile(String filePath) {
        String content = readStringFromFile(filePath);
        if (StringUtil.isEmpty(content)) {
            FileUtil.deleteFile(new File(filePath));
            return null;
        }

        JSONObject crashJson = null;
        try {
            crashJson = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            FileUtil.deleteFile(new File(filePath));
        }
        return crashJson;
    }

    /**
     * Reads the whole file in 8 KB chunks and decodes it with the platform default charset. It
     * returns null for an empty path, a missing file or an IOException, since content is only
     * assigned after the read loop finishes.
     */
    private String readStringFromFile(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        String content = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();

            byte[] data = new byte[1024 * 8];
            int len = -1;
            while ((len = fis.read(data)) != -1) {
                baos.write(data, 0, len);
            }
            content = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 扫瞄未处理的DumpFile
     */
    private void scanUnHandledCrashLogCacheFile() {
        // The set is cleared synchronously before the directory listing is queued on the executor.
        // A task already queued by uploadCrashLog may therefore find the set empty, and it handles
        // that case.
        mCacheFiles.clear();

        if (FileUtil.hasExternalStorage()) {
            // Both the listing and the call to uploadCrashLog that follows run on an executor
            // thread, not on the caller's thread.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    String path = "/crash/cache";
                    File dir = new File(FileUtil.getExternalCacheDir(mAppContext), path);
                    if (dir.exists()) {
                        File[] files = dir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".cache");
                            }
                        });

                        for (File file : files) {
                            if (file.isFile() || file.exists()) {
                                LogUtil.d(WASdkConstants.TAG, "Scan a crash log file: " + file.getPath());
                                // Because the set cannot hold duplicates, a path added again by
                                // overlapping scans is held only once.
                                mCacheFiles.add(file.getPath());
                            }
                        }
                        // Called only when the cache directory exists, after every matching file
                        // has been added.
                        uploadCrashLog();
                    }
                }
            });
        }
    }

    /**
     * Only a change to an enabled network triggers a rescan, so crash files left while offline are
     * retried once connectivity returns.
     */
    private WANetworkObserver mNetworkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean enable, NetworkInfo networkInfo, NetworkInfo oldNetworkInfo) {
            if (enable) {
                scanUnHandledCrashLogCacheFile();
            }
        }
    };

    /**
     * Does nothing while another upload is flagged as running. Otherwise it needs initialization,
     * a non-empty set and a connected network before it queues one task. That task uploads only
     * the first pending path. The rest wait until the next scan, from initialize or a network
     * change, calls this method again.
     */
    private void uploadCrashLog() {
        if (!mTaskRunning) {
            mTaskRunning = true;
            if (mInitialized && !mCacheFiles.isEmpty()) {
                if (WANetworkManager.getInstance().isNetworkConnected()) {
                    WAExecutor.getInstance().addExecTask(new Runnable() {
                        @Override
                        public void run() {
                            String path;
                            // Holds the set's lock so the empty check and first() see the same
                            // contents.
                            synchronized (mCacheFiles) {
                                // A scan may have cleared the set since this task was queued; that
                                // scan's own upload call follows once it has refilled the set.
                                if (mCacheFiles.isEmpty()) {
                                    mTaskRunning = false;
                                    return;
                                }
                                path = mCacheFiles.first();
                            }
                            WAResult result = uploadCrashLogAndWaite(path);
                            // Codes -101 (unreadable file), 200 and 4022 delete the file. Every
                            // other code, including -205 and 400, only drops the path from the
                            // set, so the file stays on disk and is found again by the next scan.
                            switch (result.getCode()) {
                                case -101:
                                case 200:
                                case 4022:
                                    FileUtil.deleteFile(new File(path));
                                    mCacheFiles.remove(path);
                                    break;
                                default:
                                    mCacheFiles.remove(path);
                                    break;
                            }
                            // Clearing the flag here, after the result is handled, allows the next
                            // call to uploadCrashLog to schedule another file.
                            mTaskRunning = false;
                        }
                    });
                    return;
                }
            }
            // Nothing was scheduled, so allow a later scan to try again
            mTaskRunning = false;
        }
    }

    /**
     * Reads the cache file, signs the fields and posts them to the crash_report.do endpoint. A
     * blocking call is safe here because this method only runs inside an executor task. It returns
     * -101 if the file is unreadable and -205 if MD5 or the request fails. Otherwise it returns
     * the server's code, or 400 for a non-200 HTTP status.
     */
    private WAResult uploadCrashLogAndWaite(String filePath) {
        final WACrashBean bean = getCrashCacheData(filePath);
        if (bean == null) {
            return new WAResult(-101, "Can't get crash info");
        }

        StringBuilder sb = new StringBuilder();
        // The signature input joins the values with no separators, in this fixed order. It
        // includes appKey, which is not among the posted fields, so both sides must build the same
        // string from the same values.
        sb.append(bean.getSdkInfo("sdkId"))
                .append(bean.getSdkInfo("sdkVer"))
                .append(bean.getSdkInfo("patchId"))
                .append(bean.getSdkInfo("patchVer"))
                .append(WASdkProperties.getInstance().getOS())
                .append(bean.getDeviceInfo("Build.VERSION.SDK_INT"))
                .append(bean.getDeviceInfo("Build.MODEL"))
                .append(bean.getAppInfo("packageName"))
                .append(bean.getAppInfo("versionName"))
                .append(bean.getAppInfo("versionCode"))
                .append(bean.getSdkInfo("clientId"))
                .append(bean.getSdkInfo("appId"))
                .append(bean.getSdkInfo("appKey"))
                .append(bean.getSdkInfo("userId"))
                .append(bean.getTimestamp());

        String osign;
        try {
            osign = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return new WAResult(-205, "Get MD5 signature failed");
        }

        // A TreeMap, so the posted fields are kept in alphabetical key order.
        SortedMap<String, Object> data = new TreeMap<>();
        data.put("sdkId", bean.getSdkInfo("sdkId"));
        data.put("sdkVer", bean.getSdkInfo("sdkVer"));
        data.put("patchId", bean.getSdkInfo("patchId"));
        data.put("patchVer", bean.getSdkInfo("patchVer"));
        data.put("os", WASdkProperties.getInstance().getOS());
        data.put("osVersion", bean.getDeviceInfo("Build.VERSION.SDK_INT"));
        data.put("mobileModel", bean.getDeviceInfo("Build.MODEL"));
        data.put("packageId", bean.getAppInfo("packageName"));
        data.put("packageVerName", bean.getAppInfo("versionName"));
        data.put("packageVerCode", bean.getAppInfo("versionCode"));
        data.put("clientId", bean.getSdkInfo("clientId"));
        data.put("appId", bean.getSdkInfo("appId"));
        data.put("userId", bean.getSdkInfo("userId"));
        data.put("crashTimestamp", bean.getTimestamp());
        data.put("exceptionInfo", bean.getException());
        data.put("extInfo", bean.getExtInfo());
        data.put("osign", osign);

        WAResult result = new WAResult();
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/crash_report.do", data);
            String responseContent = httpResult.getResponseData();
            LogUtil.d(WASdkConstants.TAG, "Report crash log " + filePath + " --response data:" + responseContent);
            if (200 == httpResult.getResponseCode()) {
                // On HTTP 200 the body must be JSON. Its numeric "code" becomes the result code,
                // and a missing code reads as 0, which the switch above treats like any other
                // failure.
                JSONObject jsonObject = new JSONObject(responseContent);
                int responseCode = jsonObject.optInt("code");
                String responseMessage = jsonObject.optString("message");
                result.setCode(responseCode);
                result.setMessage(responseMessage);
            } else {
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(WASdkConstants.TAG, "Report crash log " + filePath + " IOException:" + LogUtil.getStackTrace(e));
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }
        return result;
    }

    /**
     * Produces the same trace text as saveCrashInfo2File: the top-level trace, then each cause's
     * full trace in turn. The JSON cache stores this text as its exception field.
     */
    private String getStackTrace(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
