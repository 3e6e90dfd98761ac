package com.rensavel.mymarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Session values live in the private "HUI_SESSION" preferences file. Every key shares that file.
 */
public class SessionUtil {

	private static final String PREFERENCE_NAME = "HUI_SESSION";

	public static final String ACCOUNT_KEY = "ACCOUNT_KEY";

	public static final String FIRST_NAME = "FIRST_NAME";

	public static final String LAST_NAME = "LAST_NAME";

	public static final String PROFILE_PHOTO_URL = "PROFILE_PHOTO_URL";

	public static final String SESSION_ID = "SESSION_ID";

	/**
	 * Persists a key/value based session information in the shared
	 * preferences.
	 * 
	 * @param pKey
	 *            the unique key of the session information.
	 * @param pValue
	 *            the value the session information.
	 */
	public static final void writeSessionInfo(final String pKey,
			final String pValue, Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Passing null as the value removes the key.
		editor.putString(pKey, pValue);
		// commit blocks the calling thread until the write finishes.
		editor.commit();
	}

	/**
	 * Get the session information from the shared preferences.
	 * 
	 * @param pKey
	 *            the unique key to access the session information.
	 * @param defaultValue
	 *            the default value if no value could be found by the given
	 *            key.
	 * @return the stored value or the provided default value if no value found.
	 */
	public static final String readSessionInfo(final String pKey,
			String defaultValue, Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Throws ClassCastException if the key holds a non-String value.
		return preferences.getString(pKey, defaultValue);
	}

	/**
	 * Get the session information from the shared preferences.
	 * 
	 * @param pKey
	 *            the unique key to access the session information.
	 * @return the stored value or null if no value could be found by the
	 *         given key.
	 */
	public static final String readSessionInfo(final String pKey,
			Activity context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(pKey, null);
	}

	/**
	 * Delete all stored session information.
	 */
	public static final void deleteSessionInfos(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Clears every key in the file, not only the ones named above, and commits synchronously.
		preferences.edit().clear().commit();
	}

}
