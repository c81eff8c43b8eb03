/*
 * Stand-in for Google Play services sign-in: the failure GoogleAccountCredential catches.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
