/*
 * Opens or creates the local SQLite database at schema version 1. On first open, onCreate builds
 * all five tables, and other helpers later read the menu counts and custom menu rows from them.
 */
package com.sydadex.fastfield.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, fastfield.db, with the tables that the library menu reads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "fastfield.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE form_dispatch (_id INTEGER PRIMARY KEY, form_id TEXT)");
		db.execSQL("CREATE TABLE form_instance (_id INTEGER PRIMARY KEY, form_id TEXT, status TEXT)");
		db.execSQL("CREATE TABLE library_group (_id INTEGER PRIMARY KEY, name TEXT)");
		// library_form is keyed by form_id, so each form has at most one stored version.
		db.execSQL("CREATE TABLE library_form (form_id TEXT PRIMARY KEY, version INTEGER)");
		db.execSQL("CREATE TABLE custom_menu (_id INTEGER PRIMARY KEY, name TEXT, type TEXT, form_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
