/*
 * Bottom sheet that inflates map_layers_dialog and places a MapDisplayFragment in its
 * fragment_container, which then drives the display pages.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

/**
 * Bottom sheet hosting the map display options
 */

public class MapLayersDialog extends AutoExpandBottomSheetDialogFragment {

    public static final String TAG = "MapLayersDialog" ;

    public MapLayersDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.map_layers_dialog, parent, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only on first creation. After recreation the child manager restores MapDisplayFragment
        // itself, and a fresh replace would throw away the restored page and its open child.
        if (savedInstanceState == null) {
            MapDisplayFragment   mapDisplayFragment = new MapDisplayFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, mapDisplayFragment)
                    .commit();
        }

    }

}
