/*
 * A PclException subtype that hands its message and cause unchanged to the superclass.
 */
package com.wa.sdk.wa.track.exception;

public class ConnectionException extends PclException {

	public ConnectionException(String msg, Throwable t) {
		super(msg, t);
	}
}
