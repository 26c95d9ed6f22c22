// Stand-in for Google Play services' token service (com.google.android.gms.auth.GoogleAuthUtil): an account's
// id and OAuth token are made from the account's name (and the scope), for accounts the device holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static String getAccountId(Context context, String accountName) {
		return String.valueOf(UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}

	public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
		if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(account)) {
			throw new GoogleAuthException("BadUsername");
		}
		return "gtoken." + UUID.nameUUIDFromBytes((account.name + " " + scope).getBytes());
	}
}
