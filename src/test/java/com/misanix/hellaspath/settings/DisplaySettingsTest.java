/*
 * Opens the display screen of SettingsActivity, picks list values there, and checks that the app's
 * static formatters and the mapsforge default scale change with them. pick reproduces the list
 * dialog's order: the change listener runs first, then the value is set. openScreen finds the
 * screen through its header in the headers list. Each check reads a static helper, so the
 * preference listeners must apply each change as it is picked.
 */
package com.misanix.hellaspath.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.preferences.MapDisplayPreferences;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.model.DisplayModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Units, coordinate format and map text scale picked on the display settings screen take
 * effect where the app formats distances and coordinates and scales the offline map.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    @Test
    public void pickedDisplaySettingsTakeEffect() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat display = openScreen(settings, DisplaySettingsFragment.class.getName());

        // 1609.344 m is one mile, so metric units show 1.6 km and imperial units show 1.0 mi.
        assertEquals("1.6 " + settings.getString(R.string.distance_display_km), Format.distanceShort(settings, 1609.344f));
        pick(display, MapDisplayPreferences.KEY_DISTANCE_UNITS, "imperial");
        assertEquals("1.0 " + settings.getString(R.string.distance_display_mi), Format.distanceShort(settings, 1609.344f));

        // The default format is decimal degrees with five places. In DMS, 40.5 becomes N
        // 40°30'00.0" and 22.25 becomes E 22°15'00.0".
        assertEquals("40.50000, 22.25000", CoordDisplay.formatCoords(40.5, 22.25, ", "));
        pick(display, MapDisplayPreferences.KEY_COORDS_FORMAT, CoordDisplay.FORMAT_DMS);
        assertEquals("N 40°30'00.0\", E 22°15'00.0\"", CoordDisplay.formatCoords(40.5, 22.25, ", "));

        // "100" must make the default user scale factor 2, and "none" must bring it back to 1.
        pick(display, DisplaySettingsFragment.KEY_USER_SCALE, "100");
        assertEquals(2.f, DisplayModel.getDefaultUserScaleFactor(), 0);
        pick(display, DisplaySettingsFragment.KEY_USER_SCALE, "none");
        assertEquals(1.f, DisplayModel.getDefaultUserScaleFactor(), 0);
    }

    /**
     * Chooses an entry as the list dialog does: the change listener first, then the value.
     */
    private static void pick(PreferenceFragmentCompat screen, String key, String value) {
        ListPreference pref = screen.findPreference(key);
        // If the listener rejects the value, the preference is left unchanged, just as when the
        // dialog is cancelled.
        if (pref.callChangeListener(value))
            pref.setValue(value);
    }

    private static PreferenceFragmentCompat openScreen(SettingsActivity settings, String fragment) {
        FragmentManager fm = settings.getSupportFragmentManager();
        PreferenceScreen headers = ((PreferenceFragmentCompat) fm.findFragmentById(R.id.fragment_container)).getPreferenceScreen();
        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            Preference header = headers.getPreference(i);
            // Headers are matched on the fragment class name they open, not on their position.
            if (fragment.equals(header.getFragment())) {
                header.performClick();
                // The click replaces the fragment in fragment_container through a transaction that
                // runs only when the main looper is idled.
                shadowOf(Looper.getMainLooper()).idle();
                return (PreferenceFragmentCompat) fm.findFragmentById(R.id.fragment_container);
            }
        }
        throw new AssertionError("no header for " + fragment);
    }
}
