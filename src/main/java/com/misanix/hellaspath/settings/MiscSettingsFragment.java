/*
 * Settings screen for miscellaneous options, centred on the download storage choice. The list is
 * enabled only when a secondary storage exists, and each entry is labelled with its free space.
 * Changing the list asks for confirmation and, on yes, shows a MoveStorageDialog with the old and
 * new values, which carries out the move.
 */
package com.misanix.hellaspath.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.Units;

import java.io.File;

public class MiscSettingsFragment extends PreferenceFragmentCompat {

    /**
     * The two values are list entry values, primary or secondary, passed to the dialog as its from
     * and to.
     */
    void moveData(String prevStorageType, String newStorageType) {
        MoveStorageDialog dlg = MoveStorageDialog.newInstance(prevStorageType, newStorageType);
        dlg.show(getParentFragmentManager(), null) ;

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.misc_settings, rootKey);

        ListPreference mainPrefList = (ListPreference)findPreference("pref.misc.downloads.storage");

        if( mainPrefList != null ) {

            mainPrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ListPreference pref = (ListPreference)preference;
                    // Read before the change is stored, so it still names the storage being left.
                    final String currentStorage = pref.getValue();
                    final String newStorage = (String)newValue;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(R.string.change_storage_question);
                    builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    moveData(currentStorage, newStorage);
                                }
                            }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });

                    builder.create().show();
                    // Returning true stores the new value at once, whether the user then answers
                    // yes or no.
                    return true;

                }
            });


            File primaryStorage = FileUtil.getPrimaryStorage(requireContext());
            File secondaryStorage = FileUtil.getSecondaryStorage(getContext(), null);
            // With no secondary storage there is nothing to choose between, so the list is
            // disabled and keeps the entries from the XML.
            if ( secondaryStorage == null )
                mainPrefList.setEnabled(false);
            else {

                mainPrefList.setEnabled(true);

                String primaryFreeMem =Units.bytesToHuman(FileUtil.getFreeMemory(primaryStorage));
                String extFreeMem = Units.bytesToHuman(FileUtil.getFreeMemory(secondaryStorage));

                // The entry values stay fixed while only the labels change with free space, so a
                // stored value keeps matching an entry.
                CharSequence[] entryValues = { "primary", "secondary" };

                CharSequence[] entries = {
                        getString(R.string.primary_storage, primaryFreeMem),
                        getString(R.string.secondary_storage, extFreeMem)
                } ;


                mainPrefList.setEntries(entries);
                mainPrefList.setDefaultValue("primary") ;
                mainPrefList.setEntryValues(entryValues);
            }

        }
    }
}
