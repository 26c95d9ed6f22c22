/*
 * Provides one lazily created, process-wide executor. Callers get it through getInstance and hand
 * it tasks with addExecTask. The tasks run on a cached pool, which creates threads as needed and
 * reuses idle ones, and every thread is named "WAExecutor".
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background tasks (on daemon threads, so they never keep the process alive).
 */
public class WAExecutor {

    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * all receive the same instance.
     */
    private static WAExecutor sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WAExecutor");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized WAExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new WAExecutor();
        }
        return sInstance;
    }

    /**
     * Returns without waiting for the task to run. Tasks may run on different threads at once, so
     * their order is not guaranteed.
     */
    public void addExecTask(Runnable task) {
        mExecutor.execute(task);
    }
}
