/*
 * Shows the tracking preferences for waypoint and divergence alerts, and gives each numeric entry
 * a number keyboard and a live summary. onCreatePreferences loads the screen from XML and then
 * looks up six edit-text preferences by key. It passes each one to setSummary with a unit code
 * that decides how its stored text is phrased.
 */
package com.misanix.hellaspath.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;

public class TrackingSettingsFragment extends PreferenceFragmentCompat {

    final static String PREF_KEY_WPTS_REPEAT_INTERVAL = "pref.tracking.wpts.repeat_interval" ;
    final static String PREF_KEY_WPTS_REPEAT_COUNT = "pref.tracking.wpts.count" ;
    final static String PREF_KEY_WPTS_THRESHOLD = "pref.tracking.wpts.threshold" ;
    final static String PREF_KEY_DIVERGENCE_REPEAT_INTERVAL = "pref.tracking.divergence.repeat_interval" ;
    final static String PREF_KEY_DIVERGENCE_THRESHOLD = "pref.tracking.divergence.threshold" ;
    final static String PREF_KEY_DIVERGENCE_REPEAT_COUNT = "pref.tracking.divergence.count" ;

    /**
     * Unit codes for setSummary: a count, a number of seconds, or a distance in meters.
     */
    final static int UNITS_ORDINAL = 0 ;
    final static int UNITS_SECS = 1 ;
    final static int UNITS_METERS = 2 ;

    /**
     * Installs a summary provider and a numeric input type on the preference; a null preference,
     * for a key the XML lacks, is skipped.
     */
    private void setSummary( EditTextPreference pref, int units ){
        if ( pref != null )
            pref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    String text = preference.getText();
                    // Empty or unset text shows "Not set" before any parsing happens.
                    if (TextUtils.isEmpty(text))
                        return "Not set";
                    else {

                        // A count is parsed and passed to the times plural as quantity and
                        // argument, e.g. "3" uses the form for 3. Seconds and meters append the
                        // unit string to the raw text, e.g. "30" followed by the seconds string.
                        if ( units == UNITS_ORDINAL )
                            return getResources().getQuantityString(R.plurals.times, Integer.valueOf(text), Integer.valueOf(text));
                        else if ( units == UNITS_SECS )
                            return text + " " + getString( R.string.seconds);
                        else
                            return text + " " +  getString( R.string.meters );
                    }
                }
            });

        if ( pref != null )
            pref.setOnBindEditTextListener(
                new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        // TYPE_CLASS_NUMBER brings up a digit keyboard when the value is edited.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be loaded from XML before findPreference below can return them.
        setPreferencesFromResource( R.xml.tracking_settings, rootKey );

        // set summary providers

        setSummary((EditTextPreference) findPreference( PREF_KEY_DIVERGENCE_REPEAT_INTERVAL ), UNITS_SECS );
        setSummary((EditTextPreference) findPreference( PREF_KEY_DIVERGENCE_THRESHOLD ), UNITS_METERS );
        setSummary((EditTextPreference) findPreference( PREF_KEY_DIVERGENCE_REPEAT_COUNT ), UNITS_ORDINAL );

        setSummary((EditTextPreference) findPreference( PREF_KEY_WPTS_REPEAT_INTERVAL ), UNITS_SECS );
        setSummary((EditTextPreference) findPreference( PREF_KEY_WPTS_THRESHOLD ), UNITS_METERS );
        setSummary((EditTextPreference) findPreference( PREF_KEY_WPTS_REPEAT_COUNT ), UNITS_ORDINAL );


    }
}
