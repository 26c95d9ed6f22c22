/*
 * Extends Android's Observable to broadcast how a pay report ended. Each notify method holds the
 * lock on the inherited observer list while it walks that list. It calls the matching callback on
 * every observer with the same report bean.
 */
package com.wa.sdk.pay.observer;

import android.database.Observable;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Hands the outcome of each pay report to every registered observer.
 */
public class WAPayReportObservable extends Observable<WAPayReportObserver> {

    /**
     * Registration comes from Observable. This only checks membership, under the same lock the
     * notify methods take.
     */
    public boolean containsObserver(WAPayReportObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void notifyReportSuccess(WAPayReportBean reportBean) {
        synchronized (mObservers) {
            // Walks from the last index down, so the most recently registered observer is told
            // first.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReportSuccess(reportBean);
            }
        }
    }

    /**
     * shouldRetry is passed through unchanged; this class makes no retry decision of its own.
     */
    public void notifyReportError(WAPayReportBean reportBean, boolean shouldRetry) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReportError(reportBean, shouldRetry);
            }
        }
    }
}
