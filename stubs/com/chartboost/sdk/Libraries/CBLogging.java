// Stand-in for Chartboost's logging levels (com.chartboost.sdk.Libraries.CBLogging.Level).
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level { ALL, NONE }
}
