/*
 * Shows one recorded track as a map with the track line, its waypoints and a marker circle, under
 * a bottom sheet whose navigation bar swaps between statistics, waypoint list and profile child
 * fragments. The track id goes into the arguments bundle in newInstance and is read back in
 * onViewCreated, which loads the track's name and bounding box from the database instance fetched
 * in onCreate. The map is fitted to that bounding box within the area above the bottom sheet: once
 * before the first draw, then each time the sheet settles. Chart taps arrive through
 * onChartClicked, the TrackProfileFragment.Listener callback, which moves the marker circle.
 */
package com.misanix.hellaspath.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationBarView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.SelectedTrackDataSource;
import com.misanix.hellaspath.model.SelectedTrackWaypointSource;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.overlays.TrackOverlay;
import com.misanix.hellaspath.overlays.WaypointsOverlay;
import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TrackDetailsFragment extends Fragment implements TrackProfileFragment.Listener {

    public static final String EXTRA_TRACK_ID = "track_id";

    public static final String TAG = TrackDetailsFragment.class.getSimpleName();

    private TrackLogDatabase db;
    Toolbar toolbar;

    BottomNavigationView bottomNavigationView;
    DroidMapView mapViewer;
    LinearLayout bottomSheetLayout;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Read from the arguments in onViewCreated; a missing key gives 0.
     */
    long trackId;

    /**
     * Starts with no position and is only moved by onChartClicked.
     */
    FixedCircleOverlay circleOverlay;
    /**
     * Bounding box of the whole track, which updateMap fits into the visible map area.
     */
    BoundingBox box;

    /**
     * The only shown way to supply the track id; onViewCreated dereferences getArguments()
     * directly, so the fragment must be created here.
     */
    public static TrackDetailsFragment newInstance(long trackId) {
        TrackDetailsFragment fragment = new TrackDetailsFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_TRACK_ID, trackId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = TrackLogDatabase.getInstance(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(drawable, Color.WHITE);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by popping the parent manager's back stack.
                getParentFragmentManager().popBackStack();
            }
        });


        trackId = getArguments().getLong(EXTRA_TRACK_ID, 0);

        String title = db.getTrackName(trackId);

        toolbar.setTitle(title);

        bottomNavigationView = view.findViewById(R.id.bottom_nav_bar);

        // Each child is created once per view and reused, so switching tabs replaces the
        // container's content with these same instances.
        TrackStatisticsFragment stats = TrackStatisticsFragment.newInstance(trackId);
        WaypointListFragment wptList = WaypointListFragment.newInstance(trackId);
        TrackProfileFragment trackPlot = TrackProfileFragment.newInstance(trackId);

        // The listener calls bottomSheetBehavior, which is only assigned further down, so no item
        // may be selected before that assignment.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.stats:
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, stats).commit();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return true;
                    case R.id.waypoints:
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, wptList).commit();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return true;
                    case R.id.profile:
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, trackPlot).commit();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return true;


                }

                return false;
            }
        });


        bottomSheetLayout = view.findViewById(R.id.bottom_sheet_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // Peek height is in pixels, so the collapsed sheet's size varies with screen density.
        bottomSheetBehavior.setPeekHeight(300);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only settled states refit the map; dragging and settling are ignored, so the map
                // is not recentred during the sheet's animation.
                if ( newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN )
                    updateMap(true);

                Log.d(TAG, "onStateChanged: " + newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Must stay after bottomSheetBehavior is assigned, because selecting the item runs the
        // listener above, which loads the statistics fragment and calls setState.
        bottomNavigationView.setSelectedItemId(R.id.stats);

        mapViewer = view.findViewById(R.id.map_viewer) ;
        mapViewer.createMapLayers();

        Context ctx = getContext();

        TrackOverlay trackOverlay = new TrackOverlay(ctx);
        trackOverlay.setMinZoomLevel((byte)6);
        trackOverlay.addDataSource(new SelectedTrackDataSource(getContext(), trackId));
        mapViewer.getOverlays().add(trackOverlay);

        WaypointsOverlay waypointsOverlay = new WaypointsOverlay(ctx);
        waypointsOverlay.addDataSource(new SelectedTrackWaypointSource(getContext(), trackId));
        mapViewer.getOverlays().add(waypointsOverlay);

        Paint fillPaint1 = new Paint();
        fillPaint1.setColor(ResourcesCompat.getColor(getResources(), R.color.color_primary, null));
        fillPaint1.setStyle(Paint.Style.FILL);

        Paint strokePaint1 = new Paint() ;
        strokePaint1.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        strokePaint1.setStrokeWidth(2);
        strokePaint1.setStyle(Paint.Style.STROKE);

        // The circle has no initial position and a 6 dp radius converted to pixels, drawn with the
        // fill and stroke paints above.
        circleOverlay = new FixedCircleOverlay(null,
                Units.dpToPixels(getContext(), 6), fillPaint1, strokePaint1);
        mapViewer.getOverlays().add(circleOverlay);

        box = db.getTrackBoundingBox(trackId);

        // Layout is finished by the first pre-draw, so getTop and getWidth return real sizes; the
        // listener removes itself to run once, and returning true lets that draw go ahead.
        ViewTreeObserver.OnPreDrawListener vto = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                updateMap(false);
                bottomSheetLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        bottomSheetLayout.getViewTreeObserver().addOnPreDrawListener(vto);

    }

    /**
     * The visible map area is the rectangle from the top-left corner down to the sheet's top edge;
     * for example, a sheet top of 1200 and width of 1080 gives Rect(0, 0, 1080, 1200), and the
     * track box is centred inside it. The null check skips calls made before onViewCreated has
     * assigned the layout.
     */
    private void updateMap(boolean animate) {
        if ( bottomSheetLayout != null ) {
            int h = bottomSheetLayout.getTop() ;
            int w = bottomSheetLayout.getWidth() ;
            Rect r = new Rect(0, 0, w , h) ;
            mapViewer.centerMapOnBoundingBox(r, box, animate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The map view is released before the fragment's own destroy runs.
        mapViewer.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onChartClicked(GeoPoint point) {

        // A null point is still passed to the overlay, but the recentring check below is skipped
        // for it.
        circleOverlay.setLatLong(point);

        // The map recentres only when the point lies outside the current visible bounds, so it
        // stays still while the marker remains in view.
        if ( point != null && !mapViewer.getProjection().getBoundingBox().contains(point) )
        {
            mapViewer.setMapCenter(point.getLatitude(), point.getLongitude());
        }
        // Forces a redraw so the circle shows at its new position even when the map did not move.
        mapViewer.invalidate();
    }
}
