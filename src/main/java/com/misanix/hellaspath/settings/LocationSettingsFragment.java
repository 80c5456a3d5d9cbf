/*
 * Location settings screen inflated from location_settings. Listeners are attached in
 * onPreferenceTreeClick, when a preference is clicked and before the default handling opens its
 * editor, so they are in place when the user picks a value. Choosing SRTM elevation without a DEM
 * folder shows a warning and then reverts the choice. The split interval and distance fields take
 * decimal numbers.
 */
package com.misanix.hellaspath.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.File;

public class LocationSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.location_settings, s);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        if ( preference instanceof ListPreference  ) {
            String key = preference.getKey() ;
            final ListPreference sp = (ListPreference)preference ;

            // Each click sets the listener again, replacing the previous one rather than adding
            // another.
            if ( key.equals("pref.location.gps.elevation.source")){

                sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        File DEMFolder = new File(Application.getPreferedStorageFolder(), "dems/DEM") ;

                        // Read before the change is stored, so it still holds the old value to
                        // restore.
                        String previousVal = sp.getValue();

                        // The new value is accepted at once; it is reverted only when the user
                        // taps OK on the DEM message. When the dems/DEM folder exists, no message
                        // is shown.
                        if ( newValue.equals("srtm") && !DEMFolder.exists() ) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setMessage(R.string.download_dems_msg).setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            sp.setValue(previousVal);
                                        }
                                    });
                            // Create and show the AlertDialog
                            builder.create().show();

                        }

                        return true;
                    }
                }) ;

            }


        } else if ( preference instanceof EditTextPreference ) {

            String key = preference.getKey() ;
            if ( key.equals("pref.location.split.interval") || key.equals("pref.location.split.distance") ) {
                ((EditTextPreference) preference).setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
            }

        }
        // Default handling, such as opening the list or text dialog, runs after any listener has
        // been attached above.
        return super.onPreferenceTreeClick(preference);
    }

}
