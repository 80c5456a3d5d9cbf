/*
 * Shows one route on a map under a bottom sheet whose tabs switch between an info fragment and an
 * elevation profile fragment for the same route id. onCreate fetches the database before
 * onViewCreated reads the route's bounding box from it. Whenever the sheet first lays out or
 * settles, updateMap fits that box into the map area above the sheet. The profile child calls back
 * through onChartClicked, which moves a circle marker to the tapped point and pans the map if the
 * point is off screen.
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
import com.misanix.hellaspath.model.HellasPathWaypointSource;
import com.misanix.hellaspath.model.RouteDatabase;
import com.misanix.hellaspath.model.RouteDisplayManager;
import com.misanix.hellaspath.model.SelectedRouteDataSource;
import com.misanix.hellaspath.overlays.FixedCircleOverlay;
import com.misanix.hellaspath.overlays.TrackOverlay;
import com.misanix.hellaspath.overlays.WaypointsOverlay;
import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.utils.Units;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class RouteDetailsFragment extends Fragment implements RoutePreviewFragment.Listener {

    public static final String TAG = RouteDetailsFragment.class.getSimpleName();
    /**
     * Argument key that newInstance writes; onViewCreated reads it back with 0 as the default.
     */
    public static String EXTRA_ROUTE_ID = "id";

    Toolbar toolbar;

    private long routeId;
    private RouteDisplayManager routeDisplayManager;
    private RouteDatabase db;
    /**
     * The route's bounding box, loaded once per view and used by every updateMap call to frame the
     * map.
     */
    BoundingBox box;
    /**
     * Kept as a field so onChartClicked can move the marker after setup.
     */
    FixedCircleOverlay circleOverlay;


    DroidMapView mapViewer;

    LinearLayout bottomSheetLayout;

    BottomSheetBehavior bottomSheetBehavior;
    BottomNavigationView bottomNavigationView;

    public static RouteDetailsFragment newInstance(long routeId) {
        RouteDetailsFragment fragment = new RouteDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_ROUTE_ID, routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_route_details,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // setup toolbar

        toolbar = view.findViewById(R.id.toolbar);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        DrawableCompat.setTint(drawable, Color.WHITE);
        toolbar.setNavigationIcon(drawable);

        // Back arrow leaves this screen by popping the parent fragment manager's back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_zoom_map) {

                    // getActivity is null while detached, so the zoom is skipped then, but the
                    // action still counts as handled.
                    MapActivity activity = (MapActivity)getActivity();
                    if ( activity != null)
                        activity.zoomToRoute(routeId);

                    return true;
                }

                return false;
            }
        });

        Bundle args = getArguments();

        this.routeId = args.getLong(EXTRA_ROUTE_ID, 0);

        bottomNavigationView = view.findViewById(R.id.bottom_nav_bar);

        // Both tab fragments are built once per view and reused, so switching tabs swaps the same
        // instances in and out of the container.
        final RouteInfoFragment routeInfoFragment = RouteInfoFragment.newInstance(routeId);
        final RoutePreviewFragment routeProfileFragment = RoutePreviewFragment.newInstance(routeId);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                int itemId = item.getItemId();

                // Returning true marks the tab as selected; any other item id returns false and
                // the selection is not shown.
                if ( itemId == R.id.info ) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, routeInfoFragment)
                            .commit();

                    return true;
                }
                else if ( itemId == R.id.profile ) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, routeProfileFragment)
                            .commit();

                    return true;
                }

                return false;
            }
        });

        // setup bottom sheet

        bottomSheetLayout = view.findViewById(R.id.bottom_sheet_layout);

        // The 300 px peek height matches the minimum map height that updateMap uses.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setFitToContents(true);
        bottomSheetBehavior.setHalfExpandedRatio(0.6f);
        bottomSheetBehavior.setPeekHeight(300);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only settled states refit the map, with animation; dragging and settling states
                // are ignored, so the map is not re-centred at every intermediate position.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HIDDEN ||
                        newState == BottomSheetBehavior.STATE_EXPANDED  ||
                        newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {

                    updateMap(true);
                }

                Log.d(TAG, "onStateChanged: " + newState);

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Selecting the info tab after its listener is attached lets that listener place the info
        // fragment at start.
        bottomNavigationView.setSelectedItemId(R.id.info);

        mapViewer = view.findViewById(R.id.map_viewer);

        mapViewer.createMapLayers();

        // add overlays

        Context ctx = getContext();

        // The track overlay reads only the selected route and has a minimum zoom level of 6; the
        // waypoint overlay uses the general waypoint source.
        TrackOverlay trackOverlay = new TrackOverlay(ctx);
        trackOverlay.setMinZoomLevel((byte) 6);
        trackOverlay.addDataSource(new SelectedRouteDataSource(ctx, routeId));
        mapViewer.getOverlays().add(trackOverlay);

        WaypointsOverlay waypointsOverlay = new WaypointsOverlay(ctx);
        waypointsOverlay.addDataSource(new HellasPathWaypointSource(getContext()));
        mapViewer.getOverlays().add(waypointsOverlay);

        mapViewer.getOverlays().add(waypointsOverlay);

        Paint fillPaint = new Paint();
        fillPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.color_primary, null));
        fillPaint.setStyle(Paint.Style.FILL);

        Paint strokePaint = new Paint();
        strokePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Radius is 6 dp converted to pixels, so the marker keeps its physical size across screen
        // densities.
        circleOverlay = new FixedCircleOverlay(null, Units.dpToPixels(getContext(), 6), fillPaint, strokePaint);

        mapViewer.getOverlays().add(circleOverlay);

        // db was set in onCreate, which the fragment lifecycle runs before onViewCreated.
        box = db.getRouteBox(routeId);

        // add a pre-draw listener in order to be able to compute the map size once the layout is finished

        ViewTreeObserver.OnPreDrawListener onPredrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The sheet's top and width are only valid after layout, so the first fit waits
                // for a pre-draw pass. The listener then removes itself so it runs once, and
                // returning true lets that frame draw.
                updateMap(false);
                bottomSheetLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };


        bottomSheetLayout.getViewTreeObserver().addOnPreDrawListener(onPredrawListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeDisplayManager = RouteDisplayManager.getInstance(getContext());
        db = RouteDatabase.getInstance(getContext());

    }

    /**
     * Fits box into the rectangle from the top-left corner down to the sheet's top edge, at least
     * 300 px tall. For example, a sheet top of 1200 in a 1080 px wide layout gives 1080 by 1200,
     * while a sheet top of 100 still gives 1080 by 300.
     */
    private void updateMap(boolean animation) {

        if ( bottomSheetLayout == null ) return;

        int top = bottomSheetLayout.getTop();
        int width = bottomSheetLayout.getWidth();

        int height = Math.max(top, 300);

        Rect rc = new Rect(0, 0, width, height);
        mapViewer.centerMapOnBoundingBox(rc, box, animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewer.onResume();

    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, the reverse of the order used in onResume.
        mapViewer.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapViewer.onDestroy();
        super.onDestroy();
    }

    /**
     * A null point is passed to the marker as is, but it skips the panning check.
     */
    @Override
    public void onChartClicked(GeoPoint point) {
        circleOverlay.setLatLong(point);
        // Pans only when the point lies outside the currently visible box, so taps on visible
        // points leave the view where it is.
        if ( point != null && !mapViewer.getProjection().getBoundingBox().contains(point))
            mapViewer.setMapCenter(point.getLatitude(), point.getLongitude());

        // Redraws so the moved marker shows even when no pan happened.
        mapViewer.invalidate();
    }

}
