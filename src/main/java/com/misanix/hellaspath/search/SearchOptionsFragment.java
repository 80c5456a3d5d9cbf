/*
 * Shows the search options as a bottom-sheet dialog whose layout is inflated from
 * fragment_search_options. The nested SettingsFragment builds its preference screen from the
 * pref_search XML resource.
 */
package com.misanix.hellaspath.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class SearchOptionsFragment extends AutoExpandBottomSheetDialogFragment  {

    public SearchOptionsFragment() {

    }

   @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search_options, container, false) ;
    }


    public static class SettingsFragment extends PreferenceFragmentCompat {


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref_search);

        }
    }


}
