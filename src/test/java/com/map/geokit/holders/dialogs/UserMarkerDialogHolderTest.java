/*
 * Checks the one-line text that UserMarkerDialogHolder builds from an Address. A positive or
 * lettered house number stays after the street, and the city follows after a comma; the state is
 * used when the street or the city is null.
 */
package com.map.geokit.holders.dialogs;

import static org.junit.Assert.assertEquals;

import com.mirivex.android.api.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMarkerDialogHolderTest {

	/**
	 * Builds an Address whose fifth field is null and returns the holder's static text for it, so
	 * each assertion reads as street, number, city and state in order.
	 */
	private static String text(String street, String number, String city, String state) {
		return UserMarkerDialogHolder.addressToString(new Address(street, number, city, state, null));
	}

	@Test
	public void addressTextKeepsAPositiveNumberAndFallsBackToCityThenState() {
		assertEquals("Hauptplatz 1, Graz", text("Hauptplatz", "1", "Graz", "Steiermark"));
		// A number of "0" is dropped just as an empty one is, which leaves only the street and the
		// city.
		assertEquals("Hauptplatz, Graz", text("Hauptplatz", "0", "Graz", "Steiermark"));
		assertEquals("Hauptplatz, Graz", text("Hauptplatz", "", "Graz", "Steiermark"));
		assertEquals("Graz", text(null, "1", "Graz", "Steiermark"));
		assertEquals("Steiermark", text("Hauptplatz", "1", null, "Steiermark"));
	}

	@Test
	public void addressTextKeepsANumberWithALetterOrARange() {
		assertEquals("Hauptplatz 12a, Graz", text("Hauptplatz", "12a", "Graz", "Steiermark"));
		assertEquals("Hauptplatz 3-5, Graz", text("Hauptplatz", "3-5", "Graz", "Steiermark"));
	}
}
