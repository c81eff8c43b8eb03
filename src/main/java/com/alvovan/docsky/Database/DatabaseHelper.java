/*
 * Creates the SQLite schema for the user, patient and glucose tables. Each table has an
 * autoincrement _id as column 0.
 */
package com.alvovan.docsky.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Callers read query results by column index, so each table keeps
 * its columns in the order created here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "docsky.db";
	/**
	 * onCreate runs only when no database file exists. Because onUpgrade is empty, raising this
	 * number leaves existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_USER = "users";
	public static final String TABLE_PATIENT = "patients";
	public static final String TABLE_GLUCOSE = "glucose";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_PATIENT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		// Column indexes run 1 userId, 2 measureDate, 3 measureTime, 4 measureValue. Dates and
		// times are text, for example "2024-01-03" and "08:00".
		db.execSQL("CREATE TABLE " + TABLE_GLUCOSE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, measureDate TEXT, measureTime TEXT, measureValue REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
