package com.wa.sdk.wa.downloadmanager;

/**
 * Thrown by {@link RetryPolicy#retry()} when no retries are left.
 */
public class RetryError extends Exception {

    public RetryError() {
        super("Maximum retry exceeded");
    }
}
