/*
 * Tests MapLayersDialog as it is opened from MapActivity's layers button. The test writes two
 * small mapsforge maps and a theme zip, and installs a downloaded theme through UpdatesTest. It
 * then picks the second map, switches off the tracks overlay and imports and selects the zipped
 * theme. After each step it checks the preference, the map title, the overlay state or the tile
 * source, and a screenshot confirms the theme's colour is drawn. The helpers chooseMap, child and
 * clickRow move through the dialog's nested fragments and its lists, which load on other threads.
 */
package com.misanix.hellaspath.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.downloads.UpdatesTest;
import com.misanix.hellaspath.map.controls.MapThemesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The layers button opens MapLayersDialog; choosing another map, hiding an overlay and
 * importing and choosing a theme (the theme list opens once a theme is downloaded from the downloads
 * screen) change what MapActivity's map shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLayersTest {

    /**
     * %s is filled with a landuse value. Ways tagged with it are filled magenta (#ff00ff) on a
     * white background, so formatting with meadow colours the second map and forest colours the
     * first.
     */
    static final String THEME = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rendertheme xmlns=\"http://mapsforge.org/renderTheme\""
            + " version=\"5\" map-background=\"#ffffff\"><rule e=\"way\" k=\"landuse\" v=\"%s\"><area fill=\"#ff00ff\"/></rule></rendertheme>";

    @Test
    public void layersDialogChangesTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = app.getExternalFilesDir(null);
        File maps = new File(storage, "assets/maps");
        maps.mkdirs();
        MapViewTest.writeMapsforgeMap(new File(maps, "first.map"), "landuse=forest");
        MapViewTest.writeMapsforgeMap(new File(maps, "second.map"), "landuse=meadow");
        // The zip has a single entry, violet.xml. After import it ends up under
        // themes/imported/violet.
        File zip = new File(app.getCacheDir(), "violet.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("violet.xml"));
            out.write(String.format(THEME, "meadow").getBytes());
        }
        // The first map is chosen before the activity starts, so choosing the second one is a
        // visible change.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current-map", "mf://first.map").commit();

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MainMapView mapView = activity.mapView;
        // a theme from the downloads screen
        UpdatesTest.download(activity, "Hiking map theme", "hellaspath/data/hiking.zip",
                UpdatesTest.zip("hiking.xml", String.format(THEME, "forest").getBytes())).dismiss();
        // choose another map
        Fragment display = chooseMap(activity, "second");
        assertEquals("mf://second.map", PreferenceManager.getDefaultSharedPreferences(app).getString("current-map", null));
        assertEquals("second.map", mapView.getMapTitle());
        assertEquals("second.map", ((TextView) display.requireView().findViewById(R.id.map_title)).getText().toString());

        // hide the tracks overlay
        display.requireView().findViewById(R.id.overlays_btn).performClick();
        idle();
        // The layers page sits two child levels below the display page.
        PreferenceFragmentCompat layers = (PreferenceFragmentCompat) child(child(display));
        assertTrue(mapView.trackOverlay.isEnabled());
        // Clicking the tracks preference switches off the track overlay straight away.
        layers.findPreference("pref.map.layers.tracks").performClick();
        idle();
        assertFalse(mapView.trackOverlay.isEnabled());
        // The back button returns to the display page so that the next button can be reached.
        child(display).requireView().findViewById(R.id.back_btn).performClick();
        idle();

        // map style: import a theme zip and choose it
        display.requireView().findViewById(R.id.display_btn).performClick();
        idle();
        // The map style page is also reached through two child levels.
        PreferenceFragmentCompat style = (PreferenceFragmentCompat) child(child(display));
        style.findPreference("pref.display.map.offline.theme").performClick();
        idle();
        // If no MapThemesFragment is found, themes stays null and the next line throws.
        MapThemesFragment themes = null;
        for (Fragment f : style.getParentFragmentManager().getFragments())
            if (f instanceof MapThemesFragment) themes = (MapThemesFragment) f;
        themes.requireView().findViewById(R.id.fab).performClick();
        // The add button fires an ACTION_GET_CONTENT request. The test answers it with a file URI
        // for the zip written above.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        idle();
        assertTrue(new File(storage, "themes/imported/violet/violet.xml").exists());
        clickRow(themes.requireView().findViewById(R.id.themes_list), R.id.title, "violet");
        idle();
        // The active tile source's name shows that the imported theme is the one in use.
        assertTrue(mapView.getTileProvider().getTileSource().name().contains("user-theme-violet"));
        // the imported theme paints the meadow of the second map violet
        MapViewTest.screenshot(mapView, "map_theme_violet.png", b -> MapViewTest.centre(b) == Color.MAGENTA);
    }

    /** Opens the layers dialog and chooses the map whose row reads title; returns the dialog's display page. */
    public static Fragment chooseMap(MapActivity activity, String title) throws InterruptedException {
        activity.findViewById(R.id.nav_layers_fab).performClick();
        idle();
        // The dialog is the fragment tagged ml; its display page sits in its own
        // fragment_container.
        Fragment display = activity.getSupportFragmentManager().findFragmentByTag("ml")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
        display.requireView().findViewById(R.id.change_map_btn).performClick();
        idle();
        clickRow(child(display).requireView().findViewById(R.id.map_list), R.id.map_title, title);
        return display;
    }

    /**
     * A child tagged TAG_CHILD is preferred. Otherwise the fragment in fragment_container is used,
     * so the helper works for either way a page was added.
     */
    static Fragment child(Fragment f) {
        FragmentManager fm = f.getChildFragmentManager();
        Fragment c = fm.findFragmentByTag("TAG_CHILD");
        return c != null ? c : fm.findFragmentById(R.id.fragment_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list row whose title reads text, waiting for rows loaded on another thread. */
    static void clickRow(RecyclerView list, int titleId, String text) throws InterruptedException {
        // Up to 50 rounds, 100 ms apart, give rows about 5 seconds to load. Each round measures
        // the list at 480 px wide and at most 2000 px tall, then lays it out, so that rows get
        // bound without a window. contentEquals compares the text with any CharSequence, including
        // styled text.
        for (int i = 0; i < 50; i++) {
            idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView title = list.getChildAt(c).findViewById(titleId);
                if (title != null && text.contentEquals(title.getText())) {
                    list.getChildAt(c).performClick();
                    idle();
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row " + text);
    }
}
