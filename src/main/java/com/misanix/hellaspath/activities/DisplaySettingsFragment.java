/*
 * Loads the display preferences from an XML resource and wires two of them. One is a marker
 * preference that opens an icon chooser dialog. The other is a list preference that turns a user
 * scale choice into a Mapsforge default user scale factor. Color and icon dialog results come back
 * through onColorChanged and onIconSelected. Both look the preference up by the key they receive
 * and store the new value on it.
 */
package com.misanix.hellaspath.activities;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.ColorSelectionDialog;
import com.misanix.hellaspath.dialogs.IconChooserDialog;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.ui.ColorPreference;
import com.misanix.hellaspath.ui.MarkerPreference;

import org.mapsforge.map.model.DisplayModel;

public class DisplaySettingsFragment extends PreferenceFragmentCompat implements ColorSelectionDialog.OnColorChangedListener, IconChooserDialog.Listener {

    public static final String KEY_USER_SCALE = "pref.display.map.offline.scale";
    public static final String KEY_ROUTES_WPT_MARKER = "pref.map.display.routes.wpts.icon";


    @Override
    public void onColorChanged(String key, int color) {
        // The key must name a ColorPreference on this screen, since the found preference is used
        // directly.
        ColorPreference p = findPreference(key);
        p.setValue(color);
    }

    private void addMarkerHandler(String key) {
        // k is passed to show() as the dialog tag, and onIconSelected later uses that tag as the
        // preference key.
        final String k = key;
        Preference pref = findPreference(key);
        // If the key is not on this screen, no click handler is installed.
        if(pref != null )
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The preference under this key is assumed to be a MarkerPreference.
                MarkerPreference p = (MarkerPreference) preference;
                IconStyle m = p.getValue();

                IconChooserDialog f = IconChooserDialog.newInstance(m);
                // The target fragment lets the dialog deliver onIconSelected back to this
                // fragment.
                f.setTargetFragment(DisplaySettingsFragment.this, 0);
                f.show(getFragmentManager(), k);

                return true;
            }
        });
    }

    private void addUserScaleHandler(String key) {
        ListPreference pref = findPreference(key);
        if(pref != null)
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String s = (String) newValue;
                    // Each choice adds that percentage to the base scale: "none" gives 1.0, "25"
                    // gives 1.25, "50" gives 1.5, and "100" gives 2. Any other value leaves the
                    // factor unchanged.
                    if (s.equals("none")) {
                        DisplayModel.setDefaultUserScaleFactor(1.0f);
                    } else if (s.equals("25")) {
                        DisplayModel.setDefaultUserScaleFactor(1.25f);
                    } else if (s.equals("50")) {
                        DisplayModel.setDefaultUserScaleFactor(1.5f);
                    } else if (s.equals("100")) {
                        DisplayModel.setDefaultUserScaleFactor(2);
                    }

                    // Returning true lets the preference save the new value in every case.
                    return true;
                }
            });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The hierarchy must be loaded first, because the handlers below find their preferences in
        // it.
        setPreferencesFromResource(R.xml.display_settings, rootKey);

        addMarkerHandler(KEY_ROUTES_WPT_MARKER);
        addUserScaleHandler(KEY_USER_SCALE);
    }

    @Override
    public void onIconSelected(String tag, IconStyle s) {
        MarkerPreference p = findPreference(tag);
        if (p != null)
            p.setValue(s);
    }
}
