/*
 * Creates and opens the local SQLite file that stores earlier "where" entries, one row per
 * distinct text.
 */
package com.rensavel.suggestion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the places the user has typed before.
 */
public class UserSuggestionDBHelper extends SQLiteOpenHelper {

	static final String TABLE_WHERE = "where_history";
	static final String COLUMN_TEXT = "text";

	public UserSuggestionDBHelper(Context context) {
		super(context, "user_suggestions.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE rejects a second insert of the same text, and the autoincrement _id grows with
		// each insert, which WhereManager uses to sort newest first.
		db.execSQL("CREATE TABLE " + TABLE_WHERE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TEXT + " TEXT UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
