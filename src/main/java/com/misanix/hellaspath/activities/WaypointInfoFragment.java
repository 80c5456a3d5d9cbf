/*
 * Shows the details of one waypoint, together with its track's name, in a WaypointInfoView. The id
 * arrives through the arguments bundle built by newInstance. onCreate opens the database and
 * onViewCreated reads the id, finds the view and calls updateInfo. updateInfo depends on all
 * three, so it is valid only after the view exists.
 */
package com.misanix.hellaspath.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.WaypointInfoView;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class WaypointInfoFragment extends Fragment {

    long id;
    private static final String TAG = "WaypointInfoFragment" ;
    private static final String KEY_ARGS_ID = "id" ;

    WaypointInfoView wptInfo ;

    TrackLogDatabase db ;

    /**
     * Putting the id in the arguments bundle lets it survive when the system recreates the
     * fragment, which constructor parameters would not.
     */
    public static WaypointInfoFragment newInstance(long id) {
        WaypointInfoFragment fragment = new WaypointInfoFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = TrackLogDatabase.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waypoint_info, container, false);
    }

    /**
     * Public so the owner can refresh the view after the waypoint changes. Each call loads the
     * waypoint and then its track's name by the waypoint's trackId.
     */
    public void updateInfo() {
        WayPoint wpt = db.getWaypoint(id);
        String trackName = db.getTrackName(wpt.trackId);
        wptInfo.fillFromWaypoint(wpt, trackName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Falls back to id 0 when the arguments have no id.
        id = getArguments().getLong(KEY_ARGS_ID, 0);

        wptInfo = view.findViewById(R.id.wpt_info) ;

        updateInfo();
    }
}
