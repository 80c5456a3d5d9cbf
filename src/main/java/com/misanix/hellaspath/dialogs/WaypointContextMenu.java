/*
 * Shows a bottom sheet titled with a waypoint's name and turns the rows of its menu layout into
 * action buttons. newInstance stores the waypoint id in the arguments. onAttach picks the
 * receiver: the target fragment if one was set, otherwise the host activity. onViewCreated loads
 * the waypoint from the database for its title and wires the rows. A tap closes the sheet and
 * passes the receiver the waypoint id and the tapped row's view id, so the row ids in the layout
 * act as action codes.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.WayPoint;

public class WaypointContextMenu extends BottomSheetDialogFragment {

    /**
     * actionId is the resource id of the tapped row view.
     */
    public interface Listener {
        void onWaypointAction(long wptId, int actionId);
    }

    Listener listener ;
    TrackLogDatabase trackLogDatabase ;

    /**
     * The id is kept in the arguments under "id" so it survives recreation; onViewCreated reads it
     * back with that key.
     */
    public static WaypointContextMenu newInstance(long wptId) {
        WaypointContextMenu frag = new WaypointContextMenu();
        Bundle args = new Bundle();
        args.putLong("id", wptId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waypoint_context_menu, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();
        long wptId = args.getLong("id");

        trackLogDatabase = TrackLogDatabase.getInstance(getContext()) ;

        // The whole waypoint is loaded, but only its name is used here, as the sheet's title.
        WayPoint wpt = trackLogDatabase.getWaypoint(wptId) ;

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(wpt.name);

        LinearLayout menu = (LinearLayout)view.findViewById(R.id.context_menu);
        int childrenCount = menu.getChildCount();
        // Only direct LinearLayout children other than the title row become clickable.
        for (int i = 0; i < childrenCount; i++) {
            View v = menu.getChildAt(i);
            if (!(v instanceof LinearLayout) || v.getId() == R.id.title_layout)
                continue ;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is closed before notifying, and the listener is checked because
                    // onDetach may already have cleared it.
                    dismiss();

                    if (listener != null)
                        listener.onWaypointAction(wptId, v.getId());
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws if the target fragment or the activity does not implement Listener.
        Fragment f = getTargetFragment();
        if ( f != null )
            listener = (Listener)f ;
        else
            listener = (Listener)context ;
    }

    @Override
    public void onDetach(){
        listener = null ;
        super.onDetach() ;
    }

}
