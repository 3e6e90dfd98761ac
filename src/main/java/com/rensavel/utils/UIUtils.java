/*
 * Maps an average rating to a star drawable and shows a one-button error dialog.
 */
package com.rensavel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rensavel.R;

public class UIUtils {

	private static final int[] RATING_STARS = { R.drawable.rating_stars_0, R.drawable.rating_stars_1,
			R.drawable.rating_stars_2, R.drawable.rating_stars_3, R.drawable.rating_stars_4, R.drawable.rating_stars_5 };

	/**
	 * The star image for an average rating of 0 to 5, rounded to whole stars.
	 */
	public static int getRatingStarImageIDForRating(double rating) {
		// Math.round gives a long that is clamped to 0–5 before the cast, so every input lands in
		// the array: 3.5 rounds to 4, 7 becomes 5, -2 becomes 0, and NaN rounds to 0.
		return RATING_STARS[(int) Math.max(0, Math.min(5, Math.round(rating)))];
	}

	public static void showErrorDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onOk) {
		// onOk may be null; the button then only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk).show();
	}
}
