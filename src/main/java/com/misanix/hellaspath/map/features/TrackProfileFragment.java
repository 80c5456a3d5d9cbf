/*
 * Shows one track's elevation profile above a small map that draws the track line, its waypoints
 * and a circle marker. A TrackStatsViewModel scoped to this fragment computes the statistics for
 * the id in the arguments, and its observer builds the chart from the profile data. Tapping the
 * chart moves the marker to that spot and recentres the map only when the spot is off screen. A
 * button zooms back to the track's bounding box, and the map view receives the fragment's resume,
 * pause and destroy calls.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.map.overlays.SelectedTrackDataSource;
import com.misanix.hellaspath.map.overlays.SelectedTrackWaypointSource;
import com.misanix.hellaspath.map.overlays.TrackOverlay;
import com.misanix.hellaspath.map.overlays.WaypointsOverlay;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TrackProfileFragment extends Fragment {

    private static final String KEY_ARGS_ID = "id";

    private static final String TAG = "TrackProfileFragment";
    RouteProfileView profileView ;

    DroidMapView mapViewer;
    FixedCircleOverlay circleOverlay;
    TrackStatsViewModel statsModel ;
    BoundingBox box ;
    TrackLogDatabase db;

    public static TrackProfileFragment newInstance(long id) {
        TrackProfileFragment fragment = new TrackProfileFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so it is a separate instance from the activity-scoped model
        // used by the map's bottom sheet.
        statsModel = new ViewModelProvider(this).get(TrackStatsViewModel.class);
        db = TrackLogDatabase.getInstance(getContext()) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_track_preview, parent, false);

    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {

        // Precondition: created through newInstance; an absent id falls back to 0.
        long id = getArguments().getLong(KEY_ARGS_ID, 0) ;

        // Bound to the view lifecycle, so a recreated view gets its own observer and the old one
        // is removed.
        statsModel.getData().observe(getViewLifecycleOwner(), new Observer<TrackStatistics>() {
            @Override
            public void onChanged(TrackStatistics stats) {
                if(stats == null)
                    return;

                fillProfileData(stats.profile);
            }
        });

        profileView = rootView.findViewById(R.id.chart) ;

        mapViewer = rootView.findViewById(R.id.map_viewer);
        mapViewer.createMapLayers();

        Context ctx = getContext();

        TrackOverlay trackOverlay = new TrackOverlay(ctx)  ;
        // The track line is not drawn below zoom level 6.
        trackOverlay.setMinZoomLevel((byte) 6);
        trackOverlay.addDataSource(new SelectedTrackDataSource(getContext(), id));
        // osmdroid draws overlays in list order, so the track goes under the waypoints and the
        // marker stays on top.
        mapViewer.getOverlays().add(trackOverlay);

        WaypointsOverlay wptOverlay = new WaypointsOverlay(ctx) ;
        wptOverlay.addDataSource(new SelectedTrackWaypointSource(getContext(), id));
        mapViewer.getOverlays().add(wptOverlay) ;

        Resources res = getResources();

        Paint trackpointPaint = new Paint() ;
        trackpointPaint.setColor(ResourcesCompat.getColor(res, R.color.color_primary, null));
        trackpointPaint.setStyle(Paint.Style.FILL);

        Paint trackpointPaintOutside = new Paint() ;
        trackpointPaintOutside.setColor(ResourcesCompat.getColor(res, R.color.colorPrimary, null));
        trackpointPaintOutside.setStrokeWidth(2);
        trackpointPaintOutside.setStyle(Paint.Style.STROKE);

        // The 6 dp marker radius is converted to pixels for the current screen density.
        float radius = Units.dpToPixels(getContext(), 6);

        // Created without a position; chart clicks set it later.
        circleOverlay = new FixedCircleOverlay(null, radius, trackpointPaint, trackpointPaintOutside) ;

        mapViewer.getOverlays().add(circleOverlay);

        // May be null; then the map keeps its default view and the centre button does nothing.
        box = db.getTrackBoundingBox(id) ;
        if (box != null )
            mapViewer.centerMapOnBoundingBox(box, false);


        AppCompatImageView myLocationBtn = rootView.findViewById(R.id.center_map_btn);

        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (box == null)
                    return;

                // Animated fit with a 30 px border, capped at the map's maximum zoom, lasting 200
                // ms.
                mapViewer.zoomToBoundingBox(box, true, 30, mapViewer.getMaxZoomLevel(), 200L);
                mapViewer.invalidate();
            }
        });

        // Called after the observer is registered; the chart is filled when the result arrives.
        statsModel.compute(id);

    }

    /**
     * Adapter over the parallel lists pts, dist and alt; distances are converted from kilometres
     * to metres and the point count comes from pts.
     */
    void fillProfileData(final TrackStatistics.ProfileData data) {
        RouteProfileView.Adapter adapter = new RouteProfileView.Adapter() {

            @Override
            public GeoPoint getPoint(int i) {
                TrackPoint pt = data.pts.get(i) ;
                return new GeoPoint(pt.lat, pt.lon) ;
            }

            @Override
            public double getDistance(int i) {
                return data.dist.get(i) * 1000.0;
            }

            @Override
            public Double getElevation(int i) {
                return data.alt.get(i);
            }

            @Override
            public int numPoints() {
                return data.pts.size();
            }


        };

        profileView.fill(adapter);

        profileView.setListener(new RouteProfileView.Listener() {
            @Override
            public void onChartClicked(GeoPoint latLong, float x, float y) {
                circleOverlay.setLatLong(latLong);
                if(latLong != null && ! mapViewer.getProjection().getBoundingBox().contains(latLong))
                    mapViewer.setMapCenter(latLong.getLatitude(), latLong.getLongitude());

                mapViewer.invalidate();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the fragment's lifecycle calls to resume and pause its own work.
        mapViewer.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause runs.
        mapViewer.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the fragment's own onDestroy runs.
        mapViewer.onDestroy();
        super.onDestroy();
    }


}
