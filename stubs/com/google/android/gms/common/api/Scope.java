// Stand-in for Google Play services' OAuth scope (com.google.android.gms.common.api.Scope); access here is
// granted for every scope, so it keeps nothing.
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String uri) {
	}
}
