/*
 * Unchecked PclException subtype; Event.validate throws it when the event name or appId is empty.
 */
package com.wa.sdk.wa.track.exception;

public class ParamRequiredException extends PclException {
	private static final long serialVersionUID = 1739996258771929045L;

	public ParamRequiredException(String msg) {
		super(msg);
	}
}
