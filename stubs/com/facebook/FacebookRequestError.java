// Stand-in for the Facebook SDK's Graph error (com.facebook.FacebookRequestError): HTTP status and message.
package com.facebook;

public final class FacebookRequestError {
	private final int status;
	private final String message;

	FacebookRequestError(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getRequestStatusCode() {
		return status;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + status + ", errorMessage: " + message + "}";
	}
}
