/*
 * Draws a route's elevation profile and reports chart taps to its host as map points. onAttach
 * picks the parent fragment as listener, or the activity when there is no parent. onViewCreated
 * loads the track points and derives distance and elevation series from them. It feeds points and
 * series to the chart through an adapter that reads them by a shared index.
 */
package com.misanix.hellaspath.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.RouteDatabase;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.ui.RouteProfileView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class RoutePreviewFragment extends Fragment {

    private static final String TAG = RoutePreviewFragment.class.getSimpleName();

    private static final String KEY_ARGS_ID = "id";

    RouteDatabase db;
    SharedPreferences prefs;
    ArrayList<TrackPoint> pts;

    private RouteProfileView profileView;

    /**
     * Assigned in onAttach, whose cast throws ClassCastException if the host does not implement
     * Listener, so it is non-null once attached.
     */
    Listener listener = null;

    public static RoutePreviewFragment newInstance(long routeId) {

        RoutePreviewFragment fragment = new RoutePreviewFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, routeId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        db = RouteDatabase.getInstance(getContext());
    }

    @Override
    public void onAttach(@NonNull Context context) {

        // A nested fragment reports to its parent fragment, as RouteDetailsFragment does when it
        // hosts this one through its child fragment manager.
        Fragment parent = getParentFragment();

        if(parent == null) {    // activated inside an activity
            listener = (Listener)context;
        }
        else {
            listener = (Listener)parent;
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_preview, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        // A missing id defaults to 0 and is queried like any other.
        long id = getArguments().getLong(KEY_ARGS_ID, 0);

        pts = db.getTrackCoords(id);

        profileView = (RouteProfileView) v.findViewById(R.id.chart);

        final TrackStatistics.ProfileData data = new TrackStatistics.ProfileData();

        // Fills data in place from pts. The adapter below reads data.dist and data.alt with the
        // same index as pts, so both lists must be at least as long as pts.
        Track.generateProfile(data, pts);

        RouteProfileView.Adapter adapter = new RouteProfileView.Adapter() {
            @Override
            public GeoPoint getPoint(int i) {
                // Builds a new GeoPoint on each call from the stored latitude and longitude.
                TrackPoint pt = pts.get(i);
                return new GeoPoint(pt.lat, pt.lon);
            }

            @Override
            public double getDistance(int i) {
                return data.dist.get(i);
            }

            @Override
            public double getElevation(int i) {
                return data.alt.get(i);
            }

            @Override
            public int numPoints() {
                return pts.size();
            }

        };

        profileView.fill(adapter);

        profileView.setListener(new RouteProfileView.Listener() {
            // The chart's pixel coordinates are dropped and only the geographic point is
            // forwarded; with no listener the tap is ignored.
            public void onChartClicked(GeoPoint point, float x, float y) {
                if (listener != null) listener.onChartClicked(point);
            }
        });
    }

    /**
     * Receives the geographic point behind a chart tap; RouteDetailsFragment implements it to move
     * its map marker.
     */
    public interface Listener {
        void onChartClicked(GeoPoint point);
    }

}
