/*
 * Serves the patients table through TableProvider at CONTENT_URI; all the query logic is in
 * TableProvider.
 */
package com.alvovan.docsky.Database;

import android.net.Uri;

public class PatientProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.alvovan.docsky.Database.PatientProvider/patients");

	public PatientProvider() {
		super(DatabaseHelper.TABLE_PATIENT);
	}
}
