/*
 * Map settings screen that only inflates map_settings, with no listeners or custom handling of its
 * own.
 */
package com.misanix.hellaspath.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;

public class MapSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.map_settings, s);
    }

}
