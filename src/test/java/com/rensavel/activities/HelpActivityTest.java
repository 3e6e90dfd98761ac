/*
 * Opens HelpActivity from the lists screen's settings menu and checks that its tab host and view
 * pager follow each other in both directions. It also checks that the chosen page survives a
 * recreate. Each change is followed by idling the main looper, so posted tab and page switches run
 * before the assertions. The WebView's last loaded URL tells which page is shown.
 */
package com.rensavel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.rensavel.R;
import com.rensavel.fragments.SettingsMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Help: reached from the app's start through the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The fragment for the pager's current item is found under the tag android:switcher:<pager
     * id>:<position>, the form FragmentPagerAdapter gives its pages.
     */
    private static String shownPage(HelpActivity help) {
        Fragment page = help.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + help.mViewPager.getCurrentItem());
        return shadowOf((WebView) page.getView().findViewById(R.id.info_site)).getLastLoadedUrl();
    }

    @Test
    public void tabsAndPagerStayInStepAndTheChosenTabSurvivesARestart() {
        PagesTabActivity lists = SettingsMenuTest.startAndOpenLists();
        SettingsMenuTest.openMenu(lists).findViewById(R.id.menuhelp).performClick();
        // The menu click only records the Intent, so HelpActivity is then built from it by hand.
        Intent intent = shadowOf(lists).getNextStartedActivity();

        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        HelpActivity help = controller.get();
        assertEquals(3, help.mTabsAdapter.getCount());
        assertEquals("file:///android_res/raw/info.html", shownPage(help));

        // Choosing the help tab by its tag must move the pager to position 1.
        help.mTabHost.setCurrentTabByTag(help.getString(R.string.help));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, help.mViewPager.getCurrentItem());
        assertEquals("file:///android_res/raw/help.html", shownPage(help));

        // The other direction: moving the pager to position 2 must select the terms tab.
        help.mViewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(help.getString(R.string.t_c_s), help.mTabHost.getCurrentTabTag());

        // recreate() destroys the activity and rebuilds it from saved state. Both the tab and the
        // pager must come back at 2, and the terms page must be loaded again.
        help = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, help.mTabHost.getCurrentTab());
        assertEquals(2, help.mViewPager.getCurrentItem());
        assertEquals("file:///android_res/raw/terms.html", shownPage(help));
    }
}
