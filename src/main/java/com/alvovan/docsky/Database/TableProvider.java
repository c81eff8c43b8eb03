/*
 * Passes ContentProvider calls straight to SQLiteDatabase on the subclass's table. The request Uri
 * is never used to pick a row or table. Each subclass only supplies the table name.
 */
package com.alvovan.docsky.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A ContentProvider over one table of DatabaseHelper's database; the subclass names the table and
 * its CONTENT_URI.
 */
public abstract class TableProvider extends ContentProvider {
	private final String mTable;
	private DatabaseHelper mHelper;

	protected TableProvider(String table) {
		mTable = table;
	}

	@Override
	public boolean onCreate() {
		// The helper is created here, and the database file opens later, on the first
		// getReadable/WritableDatabase call.
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any Uri reaches mTable, and no grouping is done.
		return mHelper.getReadableDatabase().query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(mTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes null. Otherwise id 7 on
		// .../users gives .../users/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// With a null selection, SQLiteDatabase deletes every row of the table.
		return mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}
}
