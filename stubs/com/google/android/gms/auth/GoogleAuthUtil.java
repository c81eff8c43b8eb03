/*
 * Stand-in for Google Play services sign-in, which is not rebuilt here: no Google server is asked,
 * and the token only names the account it was asked for.
 */
package com.google.android.gms.auth;

import android.content.Context;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) {
		return "stand-in:" + accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
