/*
 * Display settings screen inflated from display_settings. Clicking the routes waypoint marker
 * preference opens an IconChooserDialog targeted back at this fragment, and a chosen style is
 * applied through onIconSelected; colour choices are applied through onColorChanged. Changing the
 * offline map scale list sets mapsforge's default user scale factor straight away.
 */
package com.misanix.hellaspath.settings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.IconChooserDialog;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.ui.ColorPreference;
import com.misanix.hellaspath.ui.ColorSelectionDialog;
import com.misanix.hellaspath.ui.MarkerPreference;

import org.mapsforge.map.model.DisplayModel;

public class DisplaySettingsFragment extends PreferenceFragmentCompat implements ColorSelectionDialog.OnColorChangedListener, IconChooserDialog.Listener {


    public static final String KEY_USER_SCALE = "pref.display.map.offline.scale";

    public static final String KEY_ROUTES_WPT_MARKER = "pref.map.display.routes.wpts.icon";

    @Override
    public void onColorChanged(String key, int value) {
        ColorPreference preference = (ColorPreference)findPreference(key);
        preference.setValue(value);
    }

    /**
     * Attaches nothing if the key is not in the inflated XML. The preference key also serves as
     * the dialog's fragment tag.
     */
    private void addMarkerHandler(final String key) {
        Preference pref = findPreference(key);
        if ( pref != null ) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MarkerPreference mp = (MarkerPreference) preference;
                    IconStyle style = mp.getValue();

                    IconChooserDialog dialog = IconChooserDialog.newInstance(style);
                    // The dialog is given this fragment, which implements
                    // IconChooserDialog.Listener, as its target.
                    dialog.setTargetFragment(DisplaySettingsFragment.this, 0);
                    dialog.show(getFragmentManager(), key);

                    return true;
                }

            });
        }
    }

    /**
     * List values map to scale factors by percent enlargement: none is 1, 25 is 1.25, 50 is 1.5
     * and 100 is 2. Any other value leaves the factor unchanged, yet the change is still accepted
     * and stored.
     */
    private void addUserScaleHandler(String key) {
        ListPreference preference = (ListPreference) findPreference(key);
        if ( preference != null ) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    String value = (String)newValue;
                    if ( value.equals("none") )
                        DisplayModel.setDefaultUserScaleFactor(1.f);
                    else if ( value.equals("25") )
                        DisplayModel.setDefaultUserScaleFactor(1.25f);
                    else if ( value.equals("50") )
                        DisplayModel.setDefaultUserScaleFactor(1.5f);
                    else if ( value.equals("100") )
                        DisplayModel.setDefaultUserScaleFactor(2.f);

                    return true;
                }
            });
        }

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.display_settings, s);
        addMarkerHandler(KEY_ROUTES_WPT_MARKER);
        addUserScaleHandler(KEY_USER_SCALE);
    }

    /**
     * Looks up the preference by the id it is given, so the id must be a preference key; an
     * unknown id is ignored.
     */
    @Override
    public void onIconSelected(String id, IconStyle style) {
        MarkerPreference mp = (MarkerPreference)findPreference(id);
        if ( mp != null )
            mp.setValue(style);
     }
}
