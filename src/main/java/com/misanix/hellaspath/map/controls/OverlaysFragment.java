/*
 * Hosts the map layer settings as a child LayersPreferenceFragment below a header with a back
 * button. Pressing back posts an empty "overlays_dismissed" result to the parent fragment manager,
 * so the owner can close this panel.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FragmentOverlaysBinding;

public class OverlaysFragment extends Fragment {

    private static final String TAG = "OverlaysFragment";

    /**
     * Set in onCreateView and used in onViewCreated, which runs after it.
     */
    FragmentOverlaysBinding binding;
    SharedPreferences prefs;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        MapActivity activity = (MapActivity) getActivity();
        binding.backBtn.setOnClickListener(v -> {
            getParentFragmentManager().setFragmentResult("overlays_dismissed", new Bundle());
        });

        // After recreation, the child fragment manager restores the existing preference fragment
        // itself, so replacing it again would create a fresh copy and lose its restored state.
        if ( savedInstanceState != null )
            return;

        LayersPreferenceFragment fragment = new LayersPreferenceFragment();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the default shared preferences through the host activity, which is attached from
        // onCreate on.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOverlaysBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
