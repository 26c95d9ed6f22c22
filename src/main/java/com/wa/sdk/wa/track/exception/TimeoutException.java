/*
 * A PclException subtype that hands its message and cause unchanged to the superclass.
 */
package com.wa.sdk.wa.track.exception;

public class TimeoutException extends PclException {

	public TimeoutException(String msg, Throwable t) {
		super(msg, t);
	}
}
