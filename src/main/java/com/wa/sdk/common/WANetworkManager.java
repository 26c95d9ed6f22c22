/*
 * Tracks the device's connectivity for the whole process. initialized must run first. It stores
 * the application context, records the current network and registers a receiver for connectivity
 * broadcasts. On each broadcast the receiver remembers the previous network, reads the new one and
 * passes both to every registered observer. Before initialized, getCurrentNetwork returns null and
 * isNetworkConnected returns false.
 */
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity changes and tells the registered observers.
 */
public class WANetworkManager {

    private static WANetworkManager sInstance;

    private final List<WANetworkObserver> mObservers = new ArrayList<>();
    /**
     * Non-null only after initialized, and it also serves as the flag that makes later initialized
     * calls return early.
     */
    private Context mContext;
    /**
     * The network seen at the last broadcast, handed to observers as the previous network on the
     * next one.
     */
    private NetworkInfo mLastNetwork;

    public static synchronized WANetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new WANetworkManager();
        }
        return sInstance;
    }

    public synchronized void initialized(Context context) {
        if (mContext != null) {
            return;
        }
        // The receiver is registered on the application context, so it is not tied to the lifetime
        // of the activity passed in.
        mContext = context.getApplicationContext();
        // Gives the first broadcast a previous network to report.
        mLastNetwork = getCurrentNetwork();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo last = mLastNetwork;
                mLastNetwork = getCurrentNetwork();
                List<WANetworkObserver> observers;
                synchronized (WANetworkManager.this) {
                    // The observers are copied under the lock so a callback can register an
                    // observer during dispatch without disturbing the loop. The callbacks
                    // themselves run outside the lock.
                    observers = new ArrayList<>(mObservers);
                }
                for (WANetworkObserver observer : observers) {
                    // Connectivity is queried again here rather than taken from mLastNetwork, so
                    // the flag and the network object come from separate reads.
                    observer.onNetworkStateChanged(isNetworkConnected(), mLastNetwork, last);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The active network, or null when there is none or before initialized. */
    public NetworkInfo getCurrentNetwork() {
        if (mContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo network = getCurrentNetwork();
        return network != null && network.isConnected();
    }

    public synchronized void registerNetworkObserver(WANetworkObserver observer) {
        // Null is ignored, and duplicates are detected with equals, so the same observer is
        // notified once per change.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }
}
