/*
 * Serves the users table through TableProvider at CONTENT_URI; all the query logic is in
 * TableProvider.
 */
package com.alvovan.docsky.Database;

import android.net.Uri;

public class UserProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.alvovan.docsky.Database.UserProvider/users");

	public UserProvider() {
		super(DatabaseHelper.TABLE_USER);
	}
}
