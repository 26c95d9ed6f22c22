/*
 * Unchecked PclException subtype carrying no message; only the implicit no-argument constructor
 * exists.
 */
package com.wa.sdk.wa.track.exception;

public class AppidNotValidException extends PclException {
	private static final long serialVersionUID = 6773924799307239681L;
}
