/*
 * Gives a request one retry and doubles its timeout before that retry. Traced: the first retry()
 * sets the count to 1 and the timeout to 5000 + 5000 = 10000 ms, then returns. The second sets the
 * count to 2, which is above mMaxRetries, so it throws RetryError.
 */
package com.wa.sdk.wa.downloadmanager;

/**
 * 5 s timeout, 1 retry; each retry grows the timeout by the back-off multiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private int mCurrentTimeout = 5000;
    private int mCurrentRetryCount = 0;
    private final int mMaxRetries = 1;
    private final float mBackOffMultiplier = 1f;

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public float getBackOffMultiplier() {
        return mBackOffMultiplier;
    }

    @Override
    public void retry() throws RetryError {
        mCurrentRetryCount++;
        mCurrentTimeout += (int) (mCurrentTimeout * mBackOffMultiplier);
        if (mCurrentRetryCount > mMaxRetries) {
            throw new RetryError();
        }
    }
}
