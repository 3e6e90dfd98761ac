package com.rensavel.mymarket.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;

import com.rensavel.mymarket.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

	/**
	 * Built lazily and shared: every caller gets the same mutable list instance.
	 */
	public static List<String> quantityArray;

	// ----------------- method used within the app --------------------

	public static List<String> getQuantityArray() {
		// Built on first use: the strings "1" through "999", 999 entries in total.
		if (quantityArray == null) {
			quantityArray = new ArrayList<String>();
			for (int i = 1; i <= 999; i++) {
				quantityArray.add(String.valueOf(i));
			}
		}
		return quantityArray;
	}

	/**
	 * Get a string from a String based resource name. This method will use the
	 * context to get the string. If not found the input will be returned.
	 * 
	 * @param pResourceName
	 *            name of the string resource as in values.strings.xml
	 * @return the string form the string resource
	 */
	public static String getResourceString(final String pResourceName,
			Context context) {
		int nameResourceID = context.getResources().getIdentifier(
				pResourceName, "string",
				context.getApplicationInfo().packageName);
		// getIdentifier returns 0 when no string of that name exists, so the name itself becomes
		// the fallback text.
		if (nameResourceID != 0) {
			return context.getString(nameResourceID);
		} else {
			return pResourceName;
		}
	}

	/**
	 * Get a color from a String based resource name. This method will use the
	 * context to get the color. If not found white will be returned.
	 * 
	 * @param resourceName
	 *            name of the color resource as in values.colors.xml
	 * @return the color value of the color resource
	 */
	public static int getResourceColor(final String resourceName,
			Context context) {
		int nameResourceID = context.getResources().getIdentifier(resourceName,
				"color", context.getApplicationInfo().packageName);
		// An unknown name falls back to R.color.white instead of failing.
		if (nameResourceID == 0) {
			return context.getResources().getColor(R.color.white);
		} else {
			return context.getResources().getColor(nameResourceID);
		}
	}

	public static String getCryptedSidFromUrl(String pUrl) {
		String[] stringArray = pUrl.split("/");
		if (stringArray.length > 5) {
			// parse the sid from the url
			return stringArray[5];
		}
		return null;

	}

	// ------ return formatted dates, prices etc. --------

	public static final String formatDate(Date pDate) {
		if (pDate == null) {
			return null;
		}
		// A new formatter is created per call because SimpleDateFormat instances are not
		// thread-safe. It uses the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		return formatter.format(pDate);
	}

	public static final String formatDateTime(Date pDate) {
		if (pDate == null) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return formatter.format(pDate);
	}

	public static final String formatPrice(BigDecimal pPrice) {
		// Formats with German symbols and a minimum of two integer digits. 1234.5 gives
		// "1.234,50", 5 gives "05,00", and a null price gives "00,00".
		DecimalFormat formatter = new DecimalFormat("###,#00.00");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
		formatter.setDecimalFormatSymbols(symbols);
		if (pPrice != null) {
			return formatter.format(pPrice.doubleValue());
		} else
			return formatter.format(0.0);

	}
	
	public static final void showAlert(Activity context, Resources resources , String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("OK", null).show();
	}
}
