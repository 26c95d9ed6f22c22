/*
 * Passes new log or event text to registered observers, newest registration first. Each method
 * holds the same mObservers lock that Observable's register and unregister use.
 */
package com.wa.sdk.wa.common.logcat.observer;

import android.database.Observable;

/**
 * Observers of the WALogcat log and event buffers.
 */
public class LogObservable extends Observable<LogObserver> {

    public boolean containsObserver(LogObserver observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void notifyLogChanged(CharSequence logData) {
        synchronized (mObservers) {
            // Walking from the end lets an observer unregister itself inside its callback without
            // the next observer being skipped.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onLogChanged(logData);
            }
        }
    }

    public void notifyEventChanged(CharSequence eventData) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onEventChanged(eventData);
            }
        }
    }
}
