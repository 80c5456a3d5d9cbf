/*
 * Bottom sheet with four radio buttons for choosing no routing or the walk, bike or car profile.
 * newInstance stores the current profile id in the arguments, onViewCreated checks the matching
 * button, and each click reports its id to the listener and dismisses the sheet. The listener is
 * taken from the target fragment if one is set, otherwise from the host context.
 */
package com.misanix.hellaspath.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class RoutingProfileMenu extends AutoExpandBottomSheetDialogFragment {

    Listener listener ;

    /**
     * The id travels in the arguments Bundle so it survives the fragment being recreated by the
     * framework.
     */
    public static RoutingProfileMenu newInstance(int profile) {
        RoutingProfileMenu fragment = new RoutingProfileMenu() ;

        Bundle args = new Bundle() ;
        args.putInt("id", profile) ;
        fragment.setArguments(args);

        return fragment ;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_profile_menu, container, false) ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // getArguments() returns null when the fragment was not built through newInstance, so
        // always create it through that method. A missing key falls back to 0, which is
        // NO_ROUTING. An id outside the four constants leaves every button unchecked.
        int profile = args.getInt("id", 0);

        AppCompatRadioButton profileLine = view.findViewById(R.id.profile_line);
        AppCompatRadioButton profileWalk = view.findViewById(R.id.profile_walk);
        AppCompatRadioButton profileBike = view.findViewById(R.id.profile_bike);
        AppCompatRadioButton profileCar = view.findViewById(R.id.profile_car);

        switch (profile) {
            case RoutingEngine.NO_ROUTING:
                profileLine.setChecked(true) ;
                break ;
            case RoutingEngine.PROFILE_WALK:
                profileWalk.setChecked(true);
                break ;
            case RoutingEngine.PROFILE_BIKE:
                profileBike.setChecked(true);
                break ;
            case RoutingEngine.PROFILE_CAR:
                profileCar.setChecked(true);
                break ;
        }

        // Each click reports its id first and then dismisses, so the listener runs while the
        // fragment is still attached and listener is still set.
        profileLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRouteProfileSelected(RoutingEngine.NO_ROUTING);
                dismiss();
            }
        });

        profileWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRouteProfileSelected(RoutingEngine.PROFILE_WALK);
                dismiss();
            }
        });

        profileBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRouteProfileSelected(RoutingEngine.PROFILE_BIKE);
                dismiss();
            }
        });

        profileCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRouteProfileSelected(RoutingEngine.PROFILE_CAR);
                dismiss();
            }
        });

    }

    public interface Listener {
        void onRouteProfileSelected(int profile) ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The chosen host must implement Listener; if it does not, the cast throws
        // ClassCastException on attach.
        Fragment parent = getTargetFragment() ;
        if (parent != null)
            listener = (Listener) parent ;
        else
            listener = (Listener) context;

    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps a detached sheet from holding on to its host.
        listener = null;
        super.onDetach();
    }
}
