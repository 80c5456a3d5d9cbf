/*
 * Settings screen that inflates its preference hierarchy from the broadcasting_settings XML
 * resource, starting at the requested root key.
 */
package com.misanix.hellaspath.live;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;

public class BroadcastingSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.broadcasting_settings, rootKey) ;
    }

}
