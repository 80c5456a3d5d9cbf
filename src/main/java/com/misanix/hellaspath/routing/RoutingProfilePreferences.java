/*
 * Bottom sheet that shows the routing settings. Its layout provides a container, and onViewCreated
 * places a nested PreferenceFragmentCompat there, which inflates its entries from the
 * routing_preferences XML resource. The values live in the preferences that the framework manages,
 * so this sheet itself keeps no state.
 */
package com.misanix.hellaspath.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class RoutingProfilePreferences extends BottomSheetDialogFragment {

    public static RoutingProfilePreferences newInstance() {

        RoutingProfilePreferences fragment = new RoutingProfilePreferences() ;

        // The Bundle is empty; it is set so getArguments() returns non-null.
        Bundle args = new Bundle() ;
        fragment.setArguments(args);

        return fragment ;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return   inflater.inflate(R.layout.routing_preferences_dialog, container, false) ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        // After a recreation the child fragment manager restores the existing preferences fragment
        // by itself, so adding another here would stack a second copy in the same container.
        if (savedInstanceState == null) {

            RoutingPreferencesFragment fragment = new RoutingPreferencesFragment() ;

            getChildFragmentManager().beginTransaction()
                    .add(R.id.preferences_fragment, fragment)
                    .commit();
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        getTargetFragment() ;

    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

    /**
     * Static and public so the fragment manager can create it again by reflection when it restores
     * state.
     */
    public static class RoutingPreferencesFragment  extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            addPreferencesFromResource(R.xml.routing_preferences);

        }

    };



}
