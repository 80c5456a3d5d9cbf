/*
 * A bottom sheet that shows the current map's title, a button to switch maps, and a nested
 * preference screen of layer settings. onCreateView inflates the layout and sets the sheet's
 * expanded state and peek height when the dialog is shown. onViewCreated fills the title from the
 * host MapActivity, which the code requires as host, and adds LayersPreferenceFragment only on
 * first creation. That fragment shows its display options only when the stored flag
 * "current_map_is_vector" is true. It enables hillshade only when a DEM folder exists, and it lets
 * the user pick an installed theme through MapThemesFragment, which reports back through
 * onThemeSelected.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.activities.MapThemesFragment;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.model.ThemeManager;
import com.misanix.hellaspath.ui.MapThemePreference;

import java.io.File;
import java.util.List;

public class MapLayersDialog extends BottomSheetDialogFragment {

    public static final String TAG = "MapLayersDialog";
    /**
     * Key of the preference category that is hidden for non-vector maps; it is package-visible so
     * the nested fragment can look it up.
     */
    static final String KEY_MAP_DISPLAY = "pref.map.display";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_layers_dialog, container, false);

        // The dialog must already exist here so the show listener can be attached before the sheet
        // appears.
        Dialog dialog = getDialog();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // This parameter shadows the outer dialog; the cast works because
                // BottomSheetDialogFragment builds a BottomSheetDialog.
                BottomSheetDialog dialog = (BottomSheetDialog) d;

                // design_bottom_sheet is the Material container that wraps this content view, and
                // the sheet behavior is attached to it.
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // When the sheet is half expanded it takes 0.6 of its parent's height, for example
                // 600 px of a 1000 px parent.
                behavior.setHalfExpandedRatio(.6f);
                // This is read at show time, after layout, so the header's bottom edge has a real
                // value. Collapsing then leaves the header visible when it sits at the top of the
                // layout.
                behavior.setPeekHeight(view.findViewById(R.id.header).getBottom());
                behavior.setHideable(true);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The cast fails unless the host is a MapActivity, and its mapView supplies the title.
        final MapActivity activity = (MapActivity) getActivity();

        final TextView mapTitleTextView = view.findViewById(R.id.map_title);
        mapTitleTextView.setText(activity.mapView.getMapTitle());

        // After recreation the child fragment manager restores the existing preference fragment,
        // so adding another here would stack a duplicate.
        if ( savedInstanceState == null ) {
            LayersPreferenceFragment layerPrefs = new LayersPreferenceFragment();
            getChildFragmentManager().beginTransaction().add(R.id.layer_preferences_fragment, layerPrefs).commit();
        }

        AppCompatImageView mapSelectBtn = view.findViewById(R.id.map_change_btn);

        mapSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched again at click time and null-checked because the
                // fragment may have been detached since the view was created.
                MapActivity activity = (MapActivity) getActivity();
                if (activity != null) {
                    // The sheet is dismissed before the activity starts map selection.
                    dismiss();
                    activity.onSelectMap();
                }
            }
        });


    }


    /**
     * Static so the framework can recreate it without an outer instance; it receives the chosen
     * theme id as a MapThemesFragment.Listener.
     */
    public static class LayersPreferenceFragment extends PreferenceFragmentCompat implements MapThemesFragment.Listener {

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            addPreferencesFromResource(R.xml.layers_preferences);

            MapActivity activity = (MapActivity) getActivity();

            // The flag defaults to false, so if it was never written the display category stays
            // hidden and none of the setup below runs.
            boolean isVector = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
                    "current_map_is_vector", false);

            PreferenceCategory category = findPreference(KEY_MAP_DISPLAY);
            if ( category != null ) {
                category.setVisible(isVector);
            }

            if ( isVector ) {

                SwitchPreference hillShadePref = findPreference("pref.map.display.hillshade");

                // Only the existence of the dems/DEM path under the preferred storage folder is
                // checked, not its contents. When it is missing the switch is greyed out and its
                // summary asks for a download.
                boolean dems = new File(Application.getPreferedStorageFolder(), "dems/DEM").exists();

                if ( dems ) {
                    hillShadePref.setEnabled(true);
                    hillShadePref.setSummary(R.string.pref_map_hillshade_summary);
                }
                else {
                    hillShadePref.setEnabled(false);
                    hillShadePref.setSummary(R.string.download_dems_msg);
                }


                List<InstalledMapTheme> themes = ThemeManager.getInstance().getInstalled(getContext());

                MapThemePreference mapThemePref = findPreference("pref.display.map.offline.theme");

                // With no installed themes the picker is disabled; otherwise a click opens the
                // theme chooser.
                if (themes.isEmpty()) {
                    mapThemePref.setEnabled(false);
                    mapThemePref.setSummary(R.string.download_themes_message);
                } else {
                    mapThemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            MapThemesFragment dialog = new MapThemesFragment();
                            // The target fragment lets MapThemesFragment call onThemeSelected on
                            // this fragment, and returning true marks the click as handled.
                            dialog.setTargetFragment(LayersPreferenceFragment.this, 0);
                            dialog.show(getFragmentManager(), null);
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public void onThemeSelected(String id) {
            MapThemePreference mapThemePref = findPreference("pref.display.map.offline.theme");
            mapThemePref.setValue(id);
        }
    }

}
