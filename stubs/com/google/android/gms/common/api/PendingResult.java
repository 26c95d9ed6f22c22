// Stand-in for Google Play services' pending result (com.google.android.gms.common.api.PendingResult):
// the service has answered already; the callback gets the answer when it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
