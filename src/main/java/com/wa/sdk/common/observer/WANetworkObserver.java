/*
 * Gets told of each connectivity change, with the network before and after it.
 */
package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

public interface WANetworkObserver {

    void onNetworkStateChanged(boolean isConnected, NetworkInfo currentNetwork, NetworkInfo previousNetwork);
}
