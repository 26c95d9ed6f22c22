// Stand-in for Google Play services' sign-in result (com.google.android.gms.auth.api.signin.GoogleSignInResult).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		// Success here means only a non-null account, not a Status.
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
