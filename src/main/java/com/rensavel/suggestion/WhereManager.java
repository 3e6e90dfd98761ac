/*
 * Reads the stored places whose text begins with the typed prefix and returns them as a list,
 * highest _id first.
 */
package com.rensavel.suggestion;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one "where" field's adapter with the user's earlier places that start with the typed
 * text, newest first.
 */
public class WhereManager {

	private final UserSuggestionDBHelper dbHelper;
	private AutoSuggestionAdapter adapter;

	public WhereManager(Context context, UserSuggestionDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public void setAdapter(AutoSuggestionAdapter adapter) {
		this.adapter = adapter;
	}

	List<String> suggestions(CharSequence typed) {
		List<String> result = new ArrayList<String>();
		// A null prefix becomes an empty one, so "%" matches every row. A % or _ typed by the user
		// acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters.
		Cursor cursor = dbHelper.getReadableDatabase().query(UserSuggestionDBHelper.TABLE_WHERE,
				new String[] { UserSuggestionDBHelper.COLUMN_TEXT }, UserSuggestionDBHelper.COLUMN_TEXT + " LIKE ?",
				new String[] { (typed == null ? "" : typed) + "%" }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			result.add(cursor.getString(0));
		}
		// The cursor is closed after the loop; the helper keeps the database open for the next
		// lookup.
		cursor.close();
		return result;
	}
}
