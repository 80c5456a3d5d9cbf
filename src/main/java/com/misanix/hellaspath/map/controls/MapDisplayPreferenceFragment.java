/*
 * Builds the map style preference screen from map_style_preferences and, for vector maps only,
 * adjusts two entries. Hillshading is enabled only when a DEM folder exists in preferred storage.
 * The offline theme entry is disabled when no themes are installed; otherwise a click opens
 * MapThemesFragment with this fragment as its target. The dialog calls back onThemeSelected, which
 * writes the chosen id into the theme preference.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.ThemeManager;
import com.misanix.hellaspath.ui.MapThemePreference;

import java.io.File;
import java.util.List;

public class MapDisplayPreferenceFragment extends PreferenceFragmentCompat implements MapThemesFragment.Listener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.map_style_preferences);

        if ( AppPreferences.getInstance().mapDisplay.isCurrentMapVector() ) {
            SwitchPreference hillshadePref = (SwitchPreference) findPreference("pref.map.display.hillshade");
            // Only the existence of the dems/DEM folder under preferred storage is checked; its
            // contents are not examined.
            File demPath = new File(Application.getPreferedStorageFolder(), "dems/DEM");

            if (!demPath.exists()) {
                hillshadePref.setEnabled(false);
                hillshadePref.setSummary(R.string.download_dems_msg);
            } else {
                hillshadePref.setEnabled(true);
                hillshadePref.setSummary(R.string.pref_map_hillshade_summary);
            }

            List<InstalledMapTheme> themes = ThemeManager.getInstance().getInstalled(getContext());
            MapThemePreference mapThemesPref = (MapThemePreference) findPreference("pref.display.map.offline.theme");

            // An empty installed list leaves nothing to choose from, so the entry is disabled and
            // its summary points to downloading themes.
            if (themes.isEmpty()) {
                mapThemesPref.setEnabled(false);
                mapThemesPref.setSummary(R.string.download_themes_message);
            } else {
                mapThemesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MapThemesFragment fragment = new MapThemesFragment();
                        // Making this fragment the target lets the dialog's onAttach pick it as
                        // the Listener instead of the activity.
                        fragment.setTargetFragment(MapDisplayPreferenceFragment.this, 0);
                        fragment.show(getParentFragmentManager(), null);
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public void onThemeSelected(String themeId) {
        MapThemePreference mapThemesPref = (MapThemePreference) findPreference("pref.display.map.offline.theme");
        // This preference key equals MapThemesFragment.KEY_MAP_THEME, the key the picker reads to
        // bold the current theme.
        mapThemesPref.setValue(themeId);
    }
}
