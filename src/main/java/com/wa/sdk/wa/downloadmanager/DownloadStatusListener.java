package com.wa.sdk.wa.downloadmanager;

/**
 * Every callback carries downloadId, so one listener can follow several downloads at once.
 * onProgress reports both byte counts and a separate progress value.
 */
public interface DownloadStatusListener {

    /**
     * 下载完成
     * @param downloadId
     */
    void onDownloadComplete(int downloadId);

    /**
     * 下载失败
     * @param downloadId
     * @param errorCode
     * @param errMsg
     */
    void onDownloadFailed(int downloadId, int errorCode, String errMsg);

    /**
     * 下载进度
     * @param downloadId
     * @param totalBytes
     * @param downloadBytes
     * @param progress
     */
    void onProgress(int downloadId, long totalBytes, long downloadBytes, int progress);
}
