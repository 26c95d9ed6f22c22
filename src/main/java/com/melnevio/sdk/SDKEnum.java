/*
 * Status strings sent as the data part of Unity callbacks for yes, no and cancelled outcomes.
 */
package com.melnevio.sdk;

public class SDKEnum {

	public static final String YES = "YES";
	public static final String NO = "";
	public static final String CANCEL = "CANCEL";
}
