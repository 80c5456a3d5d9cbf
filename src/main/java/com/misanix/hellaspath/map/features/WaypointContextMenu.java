/*
 * Bottom sheet menu for one stored waypoint, built with newInstance(id) so the id survives in the
 * fragment arguments. On view creation it loads the waypoint to show its name, then makes each
 * LinearLayout row of the menu clickable. A click posts a fragment result under REQUEST_KEY
 * holding the waypoint id and the clicked row's view id as the action, then dismisses the sheet.
 */
package com.misanix.hellaspath.map.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class WaypointContextMenu extends AutoExpandBottomSheetDialogFragment {

    public static final String REQUEST_KEY = "waypoint_context_menu" ;
    public static final String EXTRA_ACTION_ID = "action";
    public static final String EXTRA_WPT_ID = "id" ;
    TrackLogDatabase trackLogDatabase;

    public static WaypointContextMenu newInstance(long id) {
        WaypointContextMenu instance = new WaypointContextMenu() ;

        Bundle args = new Bundle() ;
        args.putLong(EXTRA_WPT_ID, id);
        instance.setArguments(args);
        return instance ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_waypoint_context_menu, container, false) ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() would be null for an instance not made by newInstance, so that factory is
        // required.
        final long wptId = getArguments().getLong(EXTRA_WPT_ID) ;

        this.trackLogDatabase = TrackLogDatabase.getInstance(getContext()) ;

        // The waypoint is read once here; only its name is used, for the title.
        WayPoint wpt = trackLogDatabase.getWaypoint(wptId) ;

        TextView title = view.findViewById(R.id.title) ;
        title.setText(wpt.name);

        LinearLayout layout = view.findViewById(R.id.context_menu) ;

        for (int i = 0 ; i<layout.getChildCount() ; i++ ) {
            final View child = layout.getChildAt(i) ;

            // Only LinearLayout children other than the title row become actions; any other child
            // is left without a listener.
            if ( child instanceof LinearLayout && child.getId() != R.id.title_layout) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle result = new Bundle() ;
                        result.putLong(EXTRA_WPT_ID, wptId);
                        // The row's own view id is the action code, so receivers match it against
                        // the layout's ids.
                        result.putInt(EXTRA_ACTION_ID, child.getId());
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                        dismiss() ;
                    }
                });
            }
        }
    }
}
