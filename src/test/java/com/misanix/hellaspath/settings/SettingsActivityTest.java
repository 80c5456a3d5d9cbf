/*
 * Checks that SettingsActivity opens from the map's menu and that each header opens its own screen
 * and returns to the headers list. It also checks that the GPS interval picked on the location
 * screen changes only the recording interval. The headers helper returns whatever fragment is in
 * fragment_container at that moment, so after a header click it returns the open screen, not the
 * headers list.
 */
package com.misanix.hellaspath.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.LocationSettings;
import com.misanix.hellaspath.preferences.LocationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu's settings item opens SettingsActivity, and each screen it lists opens; a location setting
 * takes effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsMenuOpensSettingsActivity() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

        map.findViewById(R.id.nav_menu_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button shows a fragment tagged "nm", which holds the settings item.
        Fragment menu = map.getSupportFragmentManager().findFragmentByTag("nm");
        menu.requireView().findViewById(R.id.nav_preferences).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started activity is recorded rather than launched, so only its component is checked.
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachSettingsScreenOpens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FragmentManager fm = settings.getSupportFragmentManager();

        int count = headers(fm).getPreferenceScreen().getPreferenceCount();
        // Exactly six headers are expected, so adding or removing a screen must update this count.
        assertEquals(6, count);

        for (int i = 0; i < count; i++) {
            // The header is fetched afresh on each pass, because a back press leaves the container
            // holding the headers fragment again.
            Preference header = headers(fm).getPreferenceScreen().getPreference(i);
            header.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Fragment shown = fm.findFragmentById(R.id.fragment_container);
            // The header's fragment name must be the class actually shown, and the activity title
            // must follow the header's title.
            assertEquals(header.getFragment(), shown.getClass().getName());
            PreferenceScreen screen = ((PreferenceFragmentCompat) shown).getPreferenceScreen();
            assertNotNull(screen);
            assertEquals(header.getTitle(), settings.getTitle());

            // Back must pop the screen and restore the headers fragment and the "settings" title.
            settings.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SettingsActivity.HeadersFragment.class, fm.findFragmentById(R.id.fragment_container).getClass());
            assertEquals(settings.getString(R.string.settings), settings.getTitle().toString());
        }
    }

    /** The GPS interval picked on the location screen sets recording fixes, not how often live sharing sends. */
    @Test
    public void gpsIntervalLeavesSharingInterval() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FragmentManager fm = settings.getSupportFragmentManager();
        // Index 2 is taken to be the location header, so reordering the headers would break this
        // test.
        headers(fm).getPreferenceScreen().getPreference(2).performClick();   // location
        shadowOf(Looper.getMainLooper()).idle();
        // After the click, headers(fm) returns the location screen, which is where this key lives.
        ListPreference interval = headers(fm).findPreference(LocationPreferences.KEY_LOCATION_GPS_UPDATES_INTERVAL);
        if (interval.callChangeListener("very slow"))
            interval.setValue("very slow");

        // A new LocationPreferences reads the default shared preferences, so the values are read
        // from what was stored, not from the screen.
        LocationPreferences location = new LocationPreferences(PreferenceManager.getDefaultSharedPreferences(settings));
        assertEquals(LocationSettings.UPDATE_INTERVAL_VERY_SLOW, location.getRecordingSettings().updateInterval);
        assertEquals(LocationSettings.BROADCASTING_UPDATE_INTERVAL_AVERAGE, location.getBroadcastingSettings().updateInterval);
    }

    private static PreferenceFragmentCompat headers(FragmentManager fm) {
        return (PreferenceFragmentCompat) fm.findFragmentById(R.id.fragment_container);
    }
}
