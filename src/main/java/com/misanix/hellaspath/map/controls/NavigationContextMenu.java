/*
 * Shows a bottom sheet of actions for a chosen map point and reports the tapped action to the
 * parent fragment manager. newInstance stores the point as Gson JSON and its name in the
 * arguments. onViewCreated parses them back and gives a click listener to each LinearLayout child
 * of context_menu except the title row. A tap dismisses the sheet and posts the point, the name
 * and an action code under REQUEST_KEY, where a listener registered for that key on the parent
 * fragment manager picks it up.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

import org.osmdroid.util.GeoPoint;

public class NavigationContextMenu  extends AutoExpandBottomSheetDialogFragment {

    /**
     * A receiver must register with this exact string on the parent fragment manager to get the
     * result.
     */
    public static final String REQUEST_KEY = "navigation_context_menu_request";

    /**
     * These keys are used by both the arguments bundle and the result bundle: EXTRA_COORDS holds
     * JSON text in the arguments but a Serializable GeoPoint in the result.
     */
    public static final String EXTRA_COORDS = "coords";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ACTION = "action";

    /**
     * Action codes put under EXTRA_ACTION; any tapped row other than action_navigate_to_point
     * yields ACTION_NAVIGATE_ROUTE.
     */
    public static final int ACTION_NAVIGATE_TO_POINT = 0;
    public static final int ACTION_NAVIGATE_ROUTE = 1;

    static  Gson gson = new Gson();

    /**
     * The public no-arg constructor lets the fragment manager recreate the sheet, so state must go
     * through newInstance arguments.
     */
    public NavigationContextMenu(){}

    public static NavigationContextMenu newInstance(GeoPoint coords, String name) {

        NavigationContextMenu fragment = new NavigationContextMenu();
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        // The point is stored as JSON so it fits a string argument and is restored with the
        // arguments bundle on recreation.
        args.putString(EXTRA_COORDS, gson.toJson(coords, GeoPoint.class));
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nav_context_menu, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String name = args.getString(EXTRA_NAME);

        GeoPoint coords = gson.fromJson(args.getString(EXTRA_COORDS, null), GeoPoint.class);

        LinearLayout menu = view.findViewById(R.id.context_menu);

        int count = menu.getChildCount();

        // Only direct children are scanned, so an action row must be a LinearLayout placed
        // straight under context_menu to receive a listener.
        for(int i=0 ; i<count ; i++) {
            View child = menu.getChildAt(i);
            if ( child instanceof LinearLayout && child.getId() != R.id.title_layout ) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dismiss();

                        Bundle res = new Bundle();
                        res.putSerializable(EXTRA_COORDS, coords);
                        res.putString(EXTRA_NAME, name);

                        // For example, a tap on the action_navigate_to_point row sends 0, and a
                        // tap on any other wired row sends 1.
                        if (child.getId() != R.id.action_navigate_to_point) {
                            res.putInt(EXTRA_ACTION, ACTION_NAVIGATE_ROUTE);
                        } else {
                            res.putInt(EXTRA_ACTION, ACTION_NAVIGATE_TO_POINT);
                        }

                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, res);

                    }
                });
            }
        }

    }


}
