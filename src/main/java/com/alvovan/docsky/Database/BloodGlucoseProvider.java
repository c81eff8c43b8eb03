/*
 * Serves the glucose table through TableProvider at CONTENT_URI; all the query logic is in
 * TableProvider.
 */
package com.alvovan.docsky.Database;

import android.net.Uri;

public class BloodGlucoseProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.alvovan.docsky.Database.BloodGlucoseProvider/glucose");

	public BloodGlucoseProvider() {
		super(DatabaseHelper.TABLE_GLUCOSE);
	}
}
