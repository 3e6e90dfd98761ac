/*
 * Points the app at a locally started search service and EDSP service, then builds MapActivity. It
 * checks that the header bar, the map fragment and the map view exist. It then logs the whole
 * decor view tree and renders that tree into a PNG file. Both service addresses are set before the
 * activity is built.
 */
package com.rensavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.rensavel.activities.MapActivity;
import com.rensavel.fragments.MapFragment;
import com.rensavel.rest.base.RensavelRestProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import edspservice.EdspService;
import searchservice.SearchService;

/**
 * The app's start (README): starts the stand-in services, starts MapActivity, prints the start
 * screen's view tree and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void startShowsTheMapWithItsHeaderBar() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RensavelRestProxy.HOST_PREFERENCE, "127.0.0.1:" + SearchService.start()).commit();
        // The EDSP service's URL is published as the edsp.url system property.
        System.setProperty("edsp.url", EdspService.start(0).url());

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();

        // A child count above zero shows that something was inflated into the header bar.
        assertTrue(((ViewGroup) activity.findViewById(R.id.header_bar)).getChildCount() > 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG));
        assertNotNull(activity.findViewById(R.id.view_map));

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // NATIVE graphics mode lets the decor view draw real pixels into an ARGB_8888 bitmap the
        // size of the laid-out root. The target directory must already exist, or FileOutputStream
        // throws FileNotFoundException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints one line per view, depth-first, indented two spaces per level. Each line gives the
     * class name, the resource entry name when the id is positive, quoted text for TextViews,
     * width x height, and (hidden) for any visibility other than VISIBLE.
     */
    private static void print(View view, String indent) {
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
