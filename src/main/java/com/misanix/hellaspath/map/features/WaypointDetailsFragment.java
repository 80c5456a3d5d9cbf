/*
 * Full-screen details page for one waypoint, created through newInstance with the id in its
 * arguments. Once the view exists it loads the waypoint and its track name from the database and
 * hands both to the embedded WaypointInfoView. The back button posts an empty "details_dismissed"
 * result so the parent can close the page.
 */
package com.misanix.hellaspath.map.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.databinding.FragmentWaypointDetailsBinding;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

public class WaypointDetailsFragment extends Fragment {

    private FragmentWaypointDetailsBinding binding ;
    long id ;

    static WaypointDetailsFragment newInstance(long wptId) {
        WaypointDetailsFragment instance = new WaypointDetailsFragment() ;

        Bundle args = new Bundle() ;
        args.putLong("id", wptId);
        instance.setArguments(args);

        return instance ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentWaypointDetailsBinding.inflate(inflater, container, false);
        return binding.getRoot() ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Falls back to 0 when the key is absent; the result is kept in the id field.
        id = getArguments().getLong("id", 0) ;

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;

        WayPoint wpt = db.getWaypoint(id);
        // The track name is looked up through the waypoint's trackId so the info view can show it.
        String trackName = db.getTrackName(wpt.trackId);

        binding.wptInfo.fillFromWaypoint(wpt, trackName);

        binding.wptName.setText(wpt.name);

        binding.backBtn.setOnClickListener(v -> getParentFragmentManager().setFragmentResult("details_dismissed", new Bundle()));
    }


}
