// Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status): code 0 is success.
package com.google.android.gms.common.api;

public final class Status {
	private final int code;
	private final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getStatusCode() {
		return code;
	}

	public String getStatusMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
