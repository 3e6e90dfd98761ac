/*
 * Drives the header's settings menu on the phone layout. One helper walks from MapActivity to
 * PagesTabActivity, and another opens the menu and returns its dialog. The test clicks the
 * send-app, phone-number and help items in turn and checks the intents they start. The menu is
 * reopened before each item because each openMenu call clicks the header button again and fetches
 * the latest dialog.
 */
package com.rensavel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.rensavel.R;
import com.rensavel.activities.CallDaActivity;
import com.rensavel.activities.HelpActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.activities.PagesTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings menu from the header. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * From the app's start to the result lists (on the phone map the header's settings button opens
     * the map switcher instead).
     */
    public static PagesTabActivity startAndOpenLists() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.header_switch).performClick();
        // Robolectric only records the intent the map's switch button starts, so that intent is
        // replayed into a new PagesTabActivity.
        return Robolectric.buildActivity(PagesTabActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    /** Opens the menu with the header's settings button. */
    public static Dialog openMenu(FragmentActivity activity) {
        activity.findViewById(R.id.header_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper must idle first, so that the menu's dialog is shown and is the latest one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuSendsTheAppByTextCallsTheServiceAndOpensHelp() {
        PagesTabActivity lists = startAndOpenLists();

        openMenu(lists).findViewById(R.id.menusendapp).performClick();
        Intent sms = shadowOf(lists).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS body is the app's menu_sms_text resource.
        assertEquals(lists.getString(R.string.menu_sms_text), sms.getStringExtra("sms_body"));

        openMenu(lists).findViewById(R.id.menuphonenumber).performClick();
        Intent call = shadowOf(lists).getNextStartedActivity();
        assertEquals(CallDaActivity.class.getName(), call.getComponent().getClassName());
        // The recorded intent is replayed so that CallDaActivity's own behaviour can be checked.
        CallDaActivity callDa = Robolectric.buildActivity(CallDaActivity.class, call).setup().get();
        // CallDaActivity only forwards the call: on setup it starts the dial intent and finishes
        // itself, as the following assertions show.
        Intent dial = shadowOf(callDa).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000000", dial.getDataString());
        assertTrue(callDa.isFinishing());

        // The menu is kept in a variable so its dismissal can be checked after the help item is
        // clicked.
        Dialog menu = openMenu(lists);
        menu.findViewById(R.id.menuhelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!menu.isShowing());
    }
}
