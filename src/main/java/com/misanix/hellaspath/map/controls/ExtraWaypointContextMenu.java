/*
 * Shows a bottom sheet of waypoint actions and reports the view id of the tapped row to a
 * Listener. onAttach takes the Listener from the target fragment when one is set and from the host
 * context otherwise. onViewCreated wires each LinearLayout child of the context_menu container
 * except the title row. A tap dismisses the sheet first and then passes the row id on.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class ExtraWaypointContextMenu extends BottomSheetDialogFragment {

    public interface Listener {
        void onExtraWaypointAction(int id);
    }

    /**
     * Null before onAttach and again after onDetach, which is why the click handler checks it
     * before calling.
     */
    Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_extra_wpt_context_menu, parent, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        LinearLayout layout = view.findViewById(R.id.context_menu) ;

        int n = layout.getChildCount();

        for (int i = 0 ; i<n ; i++) {
            View v = layout.getChildAt(i);

            // Only direct LinearLayout children become actions, so the reported id is always the
            // id of an action row. Other view types and the title_layout row get no click handler.
            if ( v instanceof LinearLayout && v.getId() != R.id.title_layout)
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();

                        if (listener != null) {
                            listener.onExtraWaypointAction(v.getId());
                        }

                    }
                });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment takes priority over the host. When there is none, the context itself
        // must implement Listener, or the cast throws ClassCastException.
        final Fragment fragment = getTargetFragment();
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {

        listener = null;
        super.onDetach();
    }

}
