/*
 * Runs on a sw600dp configuration and opens the settings dialog from TabletRensavelActivity. The
 * page constant handed to InfoFragment picks a bundled raw HTML file for the info_site WebView in
 * the left overlay pane, together with a header text. The show/hide control removes the fragment
 * from the pane, and SettingsDialogFragment.onSettingsClick then reopens it directly with another
 * page.
 */
package com.rensavel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.activities.tablet.TabletRensavelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** InfoFragment's page choice, shown in the tablet's left pane as the settings menu does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class InfoFragmentTest {

    /**
     * Idles the main looper before the lookup so the pending fragment transaction is committed.
     * Without this, the lookup may find no fragment yet, or the previous one.
     */
    private static View leftPane(TabletRensavelActivity tablet) {
        shadowOf(Looper.getMainLooper()).idle();
        return tablet.getSupportFragmentManager().findFragmentById(R.id.overlay_content_left).getView();
    }

    private static void assertPage(View page, String url, String header) {
        // Robolectric's WebView shadow reports null here when nothing was ever loaded.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.info_site)).getLastLoadedUrl());
        assertEquals(header, ((TextView) page.findViewById(R.id.headerText)).getText().toString());
    }

    @Test
    public void pageArgumentPicksTheBundledPageAndTheTabletHeader() {
        TabletRensavelActivity tablet = Robolectric.buildActivity(TabletRensavelActivity.class).setup().get();
        tablet.findViewById(R.id.tablet_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuhelp).performClick();
        View help = leftPane(tablet);
        assertPage(help, "file:///android_res/raw/help.html", "Help");

        help.findViewById(R.id.showHideSubview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The control takes the fragment out of the left pane altogether instead of only hiding
        // its view.
        assertNull(tablet.getSupportFragmentManager().findFragmentById(R.id.overlay_content_left));

        SettingsDialogFragment.onSettingsClick(tablet, InfoFragment.TERMS);
        assertPage(leftPane(tablet), "file:///android_res/raw/terms.html", "Terms");
        SettingsDialogFragment.onSettingsClick(tablet, InfoFragment.INFO);
        // The info page has an empty header text, unlike help and terms.
        assertPage(leftPane(tablet), "file:///android_res/raw/info.html", "");
        // An unknown page loads nothing.
        SettingsDialogFragment.onSettingsClick(tablet, 5);
        // The header also stays empty for an unknown page.
        assertPage(leftPane(tablet), null, "");
    }
}
