/*
 * Style page of the display sheet: it hosts MapDisplayPreferenceFragment in its own
 * fragment_container and offers a back button. The back button posts style_dismissed to the parent
 * fragment manager, which is the child manager of MapDisplayFragment. MapDisplayFragment listens
 * for that key, shows its main content again and removes this page.
 */
package com.misanix.hellaspath.map.controls;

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
import com.misanix.hellaspath.databinding.FragmentMapStyleBinding;

public class MapStyleFragment extends Fragment {

    private static final String TAG = "MapStyleFragment";

    FragmentMapStyleBinding binding ;
    SharedPreferences prefs ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMapStyleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty bundle carries no data; the result key alone tells the listener which
                // page closed.
                getParentFragmentManager().setFragmentResult("style_dismissed", new Bundle());
            }
        });

        // Skipped after recreation because the child manager brings back the preference page
        // itself, and a replace would create a duplicate of it.
        if (savedInstanceState == null) {
            MapDisplayPreferenceFragment   preferenceFragment = new MapDisplayPreferenceFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, preferenceFragment)
                    .commit();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

}
