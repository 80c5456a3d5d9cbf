/*
 * Loads the miscellaneous settings from XML and manages the choice of download storage. When a
 * secondary volume exists, the list offers primary and secondary storage, each labelled with its
 * free space; otherwise the preference is disabled. Picking another value asks for confirmation,
 * and a yes opens MoveStorageDialog with the old and new values.
 */
package com.misanix.hellaspath.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.MoveStorageDialog;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.Units;

import java.io.File;

public class MiscSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Receives the stored values ("primary" or "secondary") and shows the move dialog in the
     * parent fragment manager.
     */
    void moveData(String current, String target) {

        MoveStorageDialog dialog = MoveStorageDialog.newInstance(current, target);
        dialog.show(getParentFragmentManager(), null) ;

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.misc_settings, rootKey);

        ListPreference lp = findPreference("pref.misc.downloads.storage") ;

        if(lp != null) {


            lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newState) {
                    ListPreference lp = (ListPreference)preference;

                    // Read inside the change callback, before the new value is saved, so it still
                    // holds the previous choice.
                    final String currentStorage = lp.getValue();
                    final String newStorage = (String)newState ;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.change_storage_question);
                    builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            moveData(currentStorage, newStorage) ;
                        }
                    }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Returning true saves newStorage at once, whatever the user answers in the
                    // dialog.
                    return true ;
                }
            });

            File primary = FileUtil.getPrimaryStorage(requireContext()) ;
            File second = FileUtil.getSecondaryStorage(getContext(), null) ;

            // With no secondary volume there is nothing to choose, so the list keeps its XML
            // entries and stays disabled.
            if (second == null) {
                lp.setEnabled(false);
                return ;
            }

            lp.setEnabled(true) ;

            String primarySpace = Units.bytesToHuman(FileUtil.getFreeMemory(primary)) ;
            String secondSpace = Units.bytesToHuman(FileUtil.getFreeMemory(second));


            // Entries and values are parallel arrays: index 0 is primary and index 1 is secondary,
            // and each label includes the free space formatted by Units.bytesToHuman.
            CharSequence entries[] = { getString(R.string.primary_storage, primarySpace), getString(R.string.secondary_storage, secondSpace) };
            CharSequence values[] = { "primary", "secondary" };

            lp.setEntries(entries);
            lp.setDefaultValue("primary");
            lp.setEntryValues(values);

        }

    }
}
