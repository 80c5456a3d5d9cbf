/*
 * Bottom sheet offering four routing profiles as radio buttons, with the current profile
 * pre-checked from the fragment arguments. Picking one reports its code to the listener and closes
 * the sheet. The codes are 0 for line, 1 for walk, 2 for bike and 3 for car. The listener is the
 * target fragment if one is set, otherwise the attaching context.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class RoutingProfileMenu extends BottomSheetDialogFragment {
    public interface Listener {
        void onRouteProfileSelected(int profile);
    }

    Listener listener ;

    /**
     * The profile code is stored under "id" and read back in onViewCreated.
     */
    public static RoutingProfileMenu newInstance(int profile) {
        RoutingProfileMenu menu = new RoutingProfileMenu();
        Bundle bundle = new Bundle();
        bundle.putInt("id",profile);

        menu.setArguments(bundle);

        return menu;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_profile_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // A missing argument defaults to 0, the line profile. A value outside 0..3 matches no
        // case, so all four buttons start unchecked.
        int profileId = getArguments().getInt("id", 0);

        RadioButton line = view.findViewById(R.id.profile_line);
        RadioButton walk = view.findViewById(R.id.profile_walk);
        RadioButton bike = view.findViewById(R.id.profile_bike);
        RadioButton car = view.findViewById(R.id.profile_car);

        switch (profileId) {
            case 0: line.setChecked(true); break;
            case 1: walk.setChecked(true); break;
            case 2: bike.setChecked(true); break;
            case 3: car.setChecked(true); break;
        }


        // Each handler sends its fixed code and then dismisses, so the sheet closes even if the
        // profile already checked is picked again.
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRouteProfileSelected(0);
                dismiss();
            }
        });

        walk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRouteProfileSelected(1);
                dismiss();
            }
        });


        bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRouteProfileSelected(2);
                dismiss();
            }
        });


        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRouteProfileSelected(3);
                dismiss();
            }
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();

        // The target fragment takes precedence. Either cast throws ClassCastException if the
        // object does not implement Listener.
        if ( fragment != null )
            listener = (Listener) fragment;
        else
            listener = (Listener) context;

    }

    @Override
    public void onDetach() {
        // Cleared on detach so the sheet holds no reference to a host it has left.
        listener = null;
        super.onDetach();
    }
}
