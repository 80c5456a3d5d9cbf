/*
 * Shows a route on a map next to its elevation profile; tapping the chart marks the matching point
 * on the map. newInstance stores the route id in the arguments, and onCreate gets the preferences
 * and the database. onViewCreated reads the id, loads the track points, builds the profile, and
 * sets up the map with route, waypoint and marker overlays. The chart listener and the centre
 * button use the marker overlay and the route bounds held in fields. The map view is found in
 * onViewCreated, and onResume, onPause and onDestroy pass their calls on to it.
 */
package com.misanix.hellaspath.routes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.map.overlays.HellasPathWaypointSource;
import com.misanix.hellaspath.map.overlays.SelectedRouteDataSource;
import com.misanix.hellaspath.map.overlays.TrackOverlay;
import com.misanix.hellaspath.map.overlays.WaypointsOverlay;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class RoutePreviewFragment extends Fragment {

    SharedPreferences prefs ;
    RouteDatabase db;

    DroidMapView mapViewer ;
    FixedCircleOverlay circleOverlay ;

    private RouteProfileView profileView ;

    Listener listener = null ;

    private static final String TAG="RoutePreviewFragment";
    private static final String KEY_ARGS_ID = "id";

    /**
     * Route bounds from the database, kept so the centre button can zoom back to them. The value
     * may be null, and both places that use it check for that.
     */
    BoundingBox box ;

    /**
     * Track points of the route. The chart adapter reads this list by index, in step with the
     * profile lists built from it.
     */
    ArrayList<TrackPoint> pts;

    public interface Listener {
        void onChartClicked(GeoPoint pt) ;
    }

    public static RoutePreviewFragment newInstance(long routeId) {

        RoutePreviewFragment fragment = new RoutePreviewFragment();

        final Bundle arguments = new Bundle();
        arguments.putLong(KEY_ARGS_ID, routeId);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        db = RouteDatabase.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_route_preview, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle args = getArguments();

        // Falls back to 0 when the argument is missing.
        long id = args.getLong(KEY_ARGS_ID, 0);

        pts = db.getTrackCoords(id);

        profileView = (RouteProfileView) view.findViewById(R.id.chart);

        // generateProfile fills data from pts. The adapter below reads data.dist and data.alt with
        // the same index as pts, so those lists must have one entry per point.
        TrackStatistics.ProfileData data = new TrackStatistics.ProfileData() ;
        Track.generateProfile(data, pts);

        profileView.fill(new RouteProfileView.Adapter() {
            @Override
            public GeoPoint getPoint(int i) {
                TrackPoint pt = pts.get(i) ;
                return new GeoPoint(pt.lat, pt.lon);
            }

            @Override
            public double getDistance(int i) {
                // Profile distances are multiplied by 1000 for the chart, so a value of 2.5 is
                // passed on as 2500.0.
                return data.dist.get(i) * 1000.0;
            }

            @Override
            public Double getElevation(int i) {
                return data.alt.get(i);
            }

            @Override
            public int numPoints() {
                return pts.size();
            }

        });
        // This listener refers to mapViewer and circleOverlay, which are only assigned further
        // down. That works because it runs only on a later tap, after onViewCreated has finished.
        profileView.setListener(new RouteProfileView.Listener() {
            @Override
            public void onChartClicked(GeoPoint pt, float x, float y) {
                // The point is handed to the marker even when null. Only a non-null point can move
                // the map.
                circleOverlay.setLatLong(pt);
                if ( pt != null ) {
                    BoundingBox bbox = mapViewer.getProjection().getBoundingBox();
                    // The map is recentred only when the point lies outside the visible area, so
                    // tapping a point already on screen leaves the view where it is.
                    if ( !bbox.contains(pt) )
                        mapViewer.setMapCenter(pt.getLatitude(), pt.getLongitude());

                }
                mapViewer.invalidate();

            }
        });

        mapViewer = (DroidMapView) view.findViewById(R.id.map_viewer);

        // Map layers are created before any overlay is added on top of them.
        mapViewer.createMapLayers();

        Context ctx = getContext() ;

        TrackOverlay routeLayer = new TrackOverlay(ctx);
        routeLayer.setMinZoomLevel((byte) 6);
        routeLayer.addDataSource(new SelectedRouteDataSource(ctx, id));
        mapViewer.getOverlays().add(routeLayer);

        WaypointsOverlay waypointLayers = new WaypointsOverlay(ctx);
        waypointLayers.addDataSource(new HellasPathWaypointSource(getContext()));

        mapViewer.getOverlays().add(waypointLayers);
        mapViewer.getOverlays().add(waypointLayers);

        Paint pointInside = new Paint(), pointStroke = new Paint() ;
        pointInside.setColor(ResourcesCompat.getColor(getResources(), R.color.color_primary, null));
        pointInside.setStyle(Paint.Style.FILL);

        pointStroke.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        pointStroke.setStrokeWidth(2);
        pointStroke.setStyle(Paint.Style.STROKE);

        // The marker starts with no position and a 6 dp radius converted to pixels. The chart
        // listener sets its position later.
        circleOverlay = new FixedCircleOverlay(null, Units.dpToPixels(getContext(), 6), pointInside, pointStroke);

        mapViewer.getOverlays().add(circleOverlay);

        box = db.getRouteBox(id);
        // The map is centred only when the database has bounds for this route. Otherwise it keeps
        // its default view.
        if ( box != null )  mapViewer.centerMapOnBoundingBox(box, true);

        AppCompatImageView centerBtn = (AppCompatImageView) view.findViewById(R.id.center_map_btn);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( box != null ) {

                    // Zooms back to the route bounds with a 30 border, no deeper than the map's
                    // maximum zoom level and a 200 ms duration.
                    mapViewer.zoomToBoundingBox(box, true, 30, mapViewer.getMaxZoomLevel(), 200L);
                    mapViewer.invalidate();
                }
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment lifecycle. onResume passes the call on after the
        // superclass call, and onPause and onDestroy pass it on before theirs.
        mapViewer.onResume();
    }

    @Override
    public void onPause() {
        mapViewer.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapViewer.onDestroy();
        super.onDestroy();
    }
}
