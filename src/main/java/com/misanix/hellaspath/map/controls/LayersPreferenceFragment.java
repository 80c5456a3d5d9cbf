/*
 * Shows the layer settings defined in the layers_preferences XML resource as a preference screen,
 * which the library builds when it calls onCreatePreferences during creation.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;

public class LayersPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.layers_preferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
