/*
 * Runs each added request as a Task on a fixed-size thread pool whose queue orders waiting tasks
 * by priority, then by the order they were added. A task connects and saves a 2xx body to the
 * destination file, reporting progress as it goes. On any other code or an IOException it asks the
 * request's retry policy; when the policy throws, the file is deleted and the failure reported.
 * All listener calls run on the worker thread.
 */
package com.wa.sdk.wa.downloadmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads requests on a pool of worker threads, higher priority first, retrying by each request's
 * retry policy. The listener is called on the worker thread.
 */
public class WADownloadManager {

    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final AtomicInteger mSequence = new AtomicInteger();
    private final ThreadPoolExecutor mExecutor;

    public WADownloadManager(int threadPoolSize) {
        // Core and maximum size are equal and the queue is unbounded, so at most threadPoolSize
        // downloads run at once and the rest wait in the priority queue.
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        // Lets even core threads end after 30 s idle, so an unused manager holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public int add(DownloadRequest request) {
        request.mId = mNextId.getAndIncrement();
        // A task waits in the queue, and so gets ordered, only when every thread is busy;
        // otherwise it starts at once.
        mExecutor.execute(new Task(request, mSequence.getAndIncrement()));
        return request.mId;
    }

    private static class Task implements Runnable, Comparable<Task> {
        private final DownloadRequest mRequest;
        private final int mSequence;

        Task(DownloadRequest request, int sequence) {
            mRequest = request;
            mSequence = sequence;
        }

        @Override
        public int compareTo(Task other) {
            // The reversed comparison puts higher priority first: for a NORMAL task against a HIGH
            // one, HIGH.compareTo(NORMAL) > 0, so the NORMAL task sorts after it.
            int c = other.mRequest.mPriority.compareTo(mRequest.mPriority);
            return c != 0 ? c : Integer.compare(mSequence, other.mSequence);
        }

        @Override
        public void run() {
            DownloadRequest r = mRequest;
            File destination = new File(r.mDestinationUri.getPath());
            while (true) {
                int code;
                String message;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(r.mUri.toString()).openConnection();
                    connection.setConnectTimeout(r.mRetryPolicy.getCurrentTimeout());
                    connection.setReadTimeout(r.mRetryPolicy.getCurrentTimeout());
                    for (Map.Entry<String, String> header : r.mHeaders.entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }
                    code = connection.getResponseCode();
                    message = "Http error: " + code;
                    // Any code from 200 to 299 counts as success; other codes fall through to the
                    // retry step, with message holding the code.
                    if (code / 100 == 2) {
                        // An IOException from save, including an incomplete body, lands in the
                        // catch below and is retried like a connection failure.
                        save(connection, destination);
                        r.mListener.onDownloadComplete(r.mId);
                        return;
                    }
                } catch (IOException e) {
                    code = -1;
                    message = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                try {
                    r.mRetryPolicy.retry();
                } catch (RetryError e) {
                    // Removes the partial file left by the last attempt before reporting the
                    // failure.
                    destination.delete();
                    r.mListener.onDownloadFailed(r.mId, code, message);
                    return;
                }
            }
        }

        private void save(HttpURLConnection connection, File destination) throws IOException {
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // -1 when the server sends no length; progress then stays -1, the same as
            // lastProgress's start value, so onProgress is never called.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Whole percent, reported only when it changes: with total 1000 and reads of
                    // 300, 300 and 400 bytes, the calls report 30, 60 and 100.
                    int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mRequest.mListener.onProgress(mRequest.mId, total, done, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body shorter than a known length is an error, so it is retried rather than
            // reported complete.
            if (total > 0 && done != total) {
                throw new IOException("Incomplete download: " + done + "/" + total);
            }
        }
    }
}
