/*
 * Callback pair for log-store and event-store changes; implementers must override both.
 */
package com.wa.sdk.wa.common.logcat.observer;

public abstract class LogObserver {

    public abstract void onLogChanged(CharSequence logData);

    public abstract void onEventChanged(CharSequence eventData);
}
