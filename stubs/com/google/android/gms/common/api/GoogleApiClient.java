// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient): it connects
// at once when the device holds a Google account (AccountManager, type com.google); without one it fails with
// SIGN_IN_REQUIRED, whose resolution is the device's account chooser.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
	private boolean connected;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects synchronously: the callbacks or failure listeners run before connect() returns,
	 * whereas the library connects asynchronously and calls back later.
	 */
	public void connect() {
		if (connected) {
			return;
		}
		if (AccountManager.get(context).getAccountsByType("com.google").length == 0) {
			ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null));
			for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
				l.onConnectionFailed(result);
			}
			return;
		}
		connected = true;
		for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
			c.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public void clearDefaultAccountAndReconnect() {
		// Keeps the default account, unlike the library, which clears it before reconnecting.
		reconnect();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		// Always false, since connecting here never spans time.
		return false;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks c) {
		if (!callbacks.contains(c)) {
			callbacks.add(c);
		}
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
		callbacks.remove(c);
	}

	public static final class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			client.registerConnectionCallbacks(c);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			client.failedListeners.add(l);
			return this;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
