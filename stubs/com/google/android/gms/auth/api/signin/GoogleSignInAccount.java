// Stand-in for Google Play services' signed-in account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// the device's Google account; its id as GoogleAuthUtil gives it, its name the part of the e-mail before '@'.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.auth.GoogleAuthUtil;

public final class GoogleSignInAccount {
	private final String email;

	public GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return GoogleAuthUtil.getAccountId(null, email);
	}

	public String getDisplayName() {
		return email.split("@")[0];
	}
}
