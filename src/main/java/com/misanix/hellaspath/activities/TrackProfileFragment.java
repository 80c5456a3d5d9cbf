/*
 * Shows the elevation profile of a stored track. The track id comes from the arguments, its points
 * are read from TrackLogDatabase, and Track.generateProfile fills a ProfileData with per-point
 * distance and altitude. An anonymous adapter reads rows from both the point list and that data,
 * which the chart consumes. Chart clicks go to a Listener chosen in onAttach: the parent fragment
 * when nested, otherwise the host context.
 */
package com.misanix.hellaspath.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.ui.RouteProfileView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrackProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrackProfileFragment extends Fragment {

    private static final String KEY_ARGS_ID = "id";
    private static final String TAG = "TrackProfileFragment";

    /**
     * Stores the track id that onViewCreated later uses to load points.
     */
    public static TrackProfileFragment newInstance(long id) {
        TrackProfileFragment fragment = new TrackProfileFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id);
        fragment.setArguments(args);
        return fragment;
    }


    RouteProfileView profileView ;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Falls back to 0 when the id is absent, but getArguments() itself must be non-null, so
        // the fragment is expected to come from newInstance.
        long id = getArguments().getLong(KEY_ARGS_ID, 0) ;

        db =  TrackLogDatabase.getInstance(getContext()) ;

        pts = db.getTrackPoints(id) ;

        final TrackStatistics.ProfileData data = new TrackStatistics.ProfileData() ;

        // The adapter indexes data.dist and data.alt with the same row as pts, so the profile
        // lists are read as row-aligned with the loaded points.
        Track.generateProfile(data, pts) ;

        RouteProfileView.Adapter adapter = new RouteProfileView.Adapter() {
            @Override
            public GeoPoint getPoint(int row) {
                TrackPoint trkPt = pts.get(row) ;
                return new GeoPoint(trkPt.lat, trkPt.lon);
            }

            @Override
            public double getDistance(int row) {
                // Stored distances are scaled by 1000 for the chart, so 1.2 is reported as 1200.
                return data.dist.get(row) * 1000 ;
            }

            @Override
            public double getElevation(int row) {
                return data.alt.get(row) ;
            }

            @Override
            public int numPoints() {
                return pts.size() ;
            }
        } ;

        profileView = view.findViewById(R.id.chart) ;
        profileView.fill( adapter );
        // Clicks are forwarded without the x and y chart coordinates; with no listener set they
        // are dropped.
        profileView.setListener(new RouteProfileView.Listener() {
            @Override
            public void onChartClicked(GeoPoint location, float x, float y) {
                if ( listener != null )
                    listener.onChartClicked(location);
            }
        });

    }

    Listener listener ;

    /**
     * A parent fragment takes precedence over the host context; whichever is chosen must implement
     * Listener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        Fragment parent = getParentFragment() ;
        if ( parent == null )
            listener = (Listener) context;
        else
            listener = (Listener) parent ;

        super.onAttach(context);
    }

    public interface Listener {
        void onChartClicked(GeoPoint location) ;
    }

    /**
     * Kept as a field because the adapter reads it each time the chart asks for a row, not only
     * when it is filled.
     */
    ArrayList<TrackPoint> pts ;
    TrackLogDatabase db ;
    FixedCircleOverlay circleOverlay ;
}
