/*
 * Opens AboutActivity from the map's menu and checks its title and the release notes it links to.
 * Robolectric records started activities instead of launching them, so each step takes the
 * recorded intent and builds the next activity from it. The release notes asset is then read back
 * through the URL the WebView loaded, to check that it mentions the version.
 */
package com.misanix.hellaspath.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.misanix.hellaspath.BuildConfig;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.AboutActivity;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.activities.ReleaseNotesActivity;

import java.io.IOException;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu's about item opens AboutActivity, which shows the app's name and version; its
 * release-notes button opens the bundled release notes of that version.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsVersion() throws IOException {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.nav_menu_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button shows a fragment tagged "nm", which holds the about item.
        map.getSupportFragmentManager().findFragmentByTag("nm").requireView().findViewById(R.id.about).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The title is the app name, a single space, and BuildConfig.VERSION_NAME.
        assertEquals(about.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("2.4.1", BuildConfig.VERSION_NAME);

        about.findViewById(R.id.release_notes_btn).performClick();
        Intent notes = shadowOf(about).getNextStartedActivity();
        assertEquals(ReleaseNotesActivity.class.getName(), notes.getComponent().getClassName());
        ReleaseNotesActivity shown = Robolectric.buildActivity(ReleaseNotesActivity.class, notes).setup().get();
        String url = shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Removing the asset URL prefix leaves a path relative to the assets folder, which
        // AssetManager.open accepts.
        try (Scanner page = new Scanner(shown.getAssets().open(url.replace("file:///android_asset/", "")), "UTF-8")) {
            // With the \A delimiter, the Scanner returns the whole file as a single token.
            assertTrue(page.useDelimiter("\\A").next().contains("2.4.1"));
        }
    }
}
