/*
 * Describes one download, filled in through chained setters that each return this.
 * WADownloadManager assigns mId in add, and its worker reads the package-private fields directly.
 */
package com.wa.sdk.wa.downloadmanager;

import android.net.Uri;

import java.util.HashMap;

/**
 * One download: source URL, request headers, destination file, priority, retry policy and listener.
 */
public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    int mId;
    final Uri mUri;
    /**
     * Must be set before the request is added, since the worker reads its path first.
     */
    Uri mDestinationUri;
    /**
     * A second header with the same key replaces the first.
     */
    final HashMap<String, String> mHeaders = new HashMap<>();
    Priority mPriority = Priority.NORMAL;
    /**
     * Each request gets its own policy, because a policy's retry count and timeout change as it is
     * used.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener mListener;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mListener = listener;
        return this;
    }
}
