// Stand-in for Google Play services' sign-in entry (com.google.android.gms.auth.api.Auth): sign-in is the
// device's account chooser for Google accounts; its answer (the chosen account's name) is the signed-in account.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {
		public Intent getSignInIntent(GoogleApiClient client) {
			return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
		}

		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			return new GoogleSignInResult(name == null ? null : new GoogleSignInAccount(name));
		}
	}
}
