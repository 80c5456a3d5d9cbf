/*
 * Shows the waypoints of one track as a list in a bottom sheet over a map that draws that track
 * and its waypoints, and keeps the track's bounding box framed in the map area left visible above
 * the sheet. The track id comes from the fragment arguments, and the adapter is filled from the
 * database. Row taps, long presses and action menus open dialogs. Their results come back through
 * fragment result listeners registered in onViewCreated, which write to the database and reload
 * the list. Tapping a row also swaps the list for a child details fragment until that child
 * reports "details_dismissed".
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.catalog.EditWaypointDialog;
import com.misanix.hellaspath.catalog.POIMarkerStyleDialog;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.overlays.SelectedTrackDataSource;
import com.misanix.hellaspath.map.overlays.SelectedTrackWaypointSource;
import com.misanix.hellaspath.map.overlays.TrackOverlay;
import com.misanix.hellaspath.map.overlays.WaypointsOverlay;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class WaypointListFragment extends Fragment   {

    /**
     * Sends one action for a single waypoint id to the matching dialog or map call; an itemId
     * other than the four handled cases does nothing. The dialogs answer through the result
     * listeners registered in onViewCreated.
     */
    public void onWaypointAction(long id, int itemId) {
        switch(itemId) {

            case R.id.action_edit:
                EditWaypointDialog.newInstance(id).show(getParentFragmentManager(), null );
                break;

            case R.id.action_delete:
                // The delete dialog takes a list, so the single id is wrapped in a mutable
                // one-element list.
                ArrayList<Long> items = new ArrayList<>(Collections.singletonList(id));
                DeleteWaypointsDialog
                        .newInstance(items)
                        .show(getParentFragmentManager(), null);
                break;

            case R.id.action_marker_style:
                // The waypoint's stored style is passed so the dialog opens showing it.
                MarkerStyle style = db.getWaypointMarkerStyle(id);
                ArrayList<Long> itms = new ArrayList<>(Collections.singletonList(id));
                POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_WPTS,
                        itms, style, true)
                        .show(getParentFragmentManager(), null);
                break;

            case R.id.action_zoom_map:
                // getActivity() returns null once the fragment is detached, hence the check; the
                // cast requires the host to be a MapActivity.
                MapActivity activity = (MapActivity) getActivity() ;
                if ( activity != null )
                   activity.zoomToWayPoint(id);
                break;
        }
    }

    IconManager iconManager;
    SharedPreferences prefs;
    WaypointsAdapter adapter ;
    /**
     * Track id whose waypoints are listed, read from the arguments in onViewCreated; it is 0 when
     * the argument is absent.
     */
    long id;
    TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());
    private static final String KEY_ARGS_ID = "id";
    private static final String TAG = "WaypointListFragment";

    RecyclerView waypointList ;
    DroidMapView mapViewer ;
    LinearLayout bottomSheetLayout ;
    BottomSheetBehavior bottomSheetBehavior ;

    /**
     * The id goes into the arguments bundle rather than a field so it survives the framework
     * recreating the fragment.
     */
    public static WaypointListFragment newInstance(long id) {

        WaypointListFragment fragment = new WaypointListFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id) ;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        iconManager = IconManager.getInstance(getContext()) ;
        setHasOptionsMenu(true) ;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_waypoint_list, container, false);

        return view ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments() ;
        id = args.getLong(KEY_ARGS_ID, 0) ;

        adapter = new WaypointsAdapter(getContext());

        // populate calls notifyDataSetChanged, which reaches onChanged here, so the empty-list
        // message appears whenever the track has no waypoints and hides otherwise. The observer is
        // registered before the first populate so that the initial fill is seen too.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                TextView tv = view.findViewById(R.id.wpt_list_msg) ;
                if ( adapter.getItemCount() == 0 )
                    tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.GONE);
            }
        });

        // A selected id of -1 leaves every row unselected unless some waypoint actually has id -1.
        adapter.populate(db.getWaypoints(id), -1) ;

        adapter.setListener(new WaypointsAdapter.Listener() {
            @Override
            public void onWaypointClicked(WayPoint wpt) {

                // show details of way point

                if ( bottomSheetLayout != null ) {
                    // The visible map area is the rectangle from the top-left corner down to the
                    // sheet's top edge, across the sheet's width; the waypoint is centred inside
                    // it at zoom 18 with animation.
                    int top = bottomSheetLayout.getTop() ;
                    int w = bottomSheetLayout.getWidth() ;
                    Rect rect = new Rect(0, 0, w, top) ;
                    mapViewer.centerMapOnPointRect(rect, new GeoPoint(wpt.lat, wpt.lon), 18, true);
                }

                // The list is hidden while the details child fills the container; the
                // "details_dismissed" listener below shows it again.
                waypointList.setVisibility(View.GONE);

                WaypointDetailsFragment detailsFragment = WaypointDetailsFragment.newInstance(wpt.id);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, detailsFragment, "TAG_CHILD").commit() ;

            }

            @Override
            public void onLongClick(int position) {

                // Passes the pressed row's waypoint id together with the track id, and shows the
                // dialog on the activity's fragment manager.
                SelectedWaypointListDialog.newInstance(adapter.getItemId(position), id).
                        show(requireActivity().getSupportFragmentManager(), null);
            }

            @Override
            public void onWaypointSelectionChanged() {}

            // This parameter id is the waypoint id and shadows the track-id field.
            @Override
            public void onShowWaypointActions(long id) {


                WaypointContextMenu dialog = WaypointContextMenu.newInstance(id) ;
                // The menu's choice comes back under the "waypoint_context_menu" result key and is
                // handled by onWaypointAction.
                dialog.setTargetFragment(WaypointListFragment.this, 0);
                dialog.show(getParentFragmentManager(), null);
            }
        });


        FragmentManager fm = getParentFragmentManager();


        // Every listener is bound to the view lifecycle, so it is dropped when the view is
        // destroyed. Each handler that changes the database ends by reloading the track's
        // waypoints so the list matches the stored data.
        fm.setFragmentResultListener("delete_waypoints_request", getViewLifecycleOwner(), (requestKey, result) -> {
            ArrayList<Long> ll = (ArrayList<Long>) result.getSerializable("ids") ;
            db.deleteWaypoints(ll);
            adapter.populate(db.getWaypoints(id), -1L) ;
        });

        fm.setFragmentResultListener("waypoint_context_menu", getViewLifecycleOwner(), (requestKey, result) -> {
            int dialogId = result.getInt("action") ;
            onWaypointAction(result.getLong("id"), dialogId);
        });


        fm.setFragmentResultListener("wpt_edit_request", getViewLifecycleOwner(), (requestKey, result) -> {
            String name = result.getString("name") ;
            String desc = result.getString("desc") ;
            // This local id is the edited waypoint; the reload two lines down uses this.id, which
            // is the track id.
            long id = result.getLong("id") ;

            db.updateWaypoint(id, name, desc) ;
            adapter.populate(db.getWaypoints(this.id), -1) ;

        });

        fm.setFragmentResultListener("poi_marker_style_request", getViewLifecycleOwner(), (requestKey, result) -> {

            int type = result.getInt("type") ;
            String styleJson = result.getString("style") ;
            // When no style string is returned, a null style is passed on to updateWaypointsStyle.
            MarkerStyle markerStyle = styleJson != null ? MarkerStyle.parseJson(styleJson): null ;
            ArrayList<Long> poiIDs = (ArrayList<Long>) result.getSerializable("tracks");
            ArrayList<Long> waypointIDs = (ArrayList<Long>) result.getSerializable("tracks");

            // Only results marked as waypoint data are applied here; other types are ignored.
            if ( type == POIMarkerStyleDialog.DATA_IS_WPTS) {

                db.updateWaypointsStyle(waypointIDs, markerStyle) ;
                adapter.populate(db.getWaypoints(id), -1) ;

            }


        });


        waypointList = view.findViewById(R.id.wpt_list);

        waypointList.setAdapter(adapter);

        waypointList.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        waypointList.setLayoutManager(mLayoutManager);

        // Adds 4 units of vertical space between rows.
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(4);
        waypointList.addItemDecoration(verticalSpaceItemDecoration);

        fm.setFragmentResultListener(SelectedWaypointListDialog.REQUEST_KEY, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                int action = result.getInt("action") ;
                ArrayList<Long> ids = (ArrayList<Long>) result.getSerializable("wpts");

                switch ( action ) {
                    case SelectedWaypointListDialog.ACTION_DELETE:
                        DeleteWaypointsDialog
                                .newInstance(ids)
                                .show(getParentFragmentManager(), "DeleteWPTsDialog");
                        break;
                    case SelectedWaypointListDialog.ACTION_EDIT_MARKER_STYLE:
                        // For a bulk style edit, the dialog starts from the default style in the
                        // raw resource, not from any one waypoint's style.
                        POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_WPTS,
                                ids, MarkerStyle.fromResource(getContext(), R.raw.catalog_marker_style), true)
                                .show(getParentFragmentManager(), "MarkerStyleDialog");

                        break ;

                }
            }
        });

        bottomSheetLayout = view.findViewById(R.id.bottom_sheet_layout) ;

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout) ;
        // The sheet peeks at 300 px when collapsed and starts out expanded.
        bottomSheetBehavior.setPeekHeight(300);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Once the sheet settles as expanded, collapsed or hidden, the visible map area has
        // changed, so the track box is reframed with animation. Intermediate states such as
        // dragging or settling are ignored.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                 switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        updateMap(true) ;
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        mapViewer = view.findViewById(R.id.map_viewer);


        mapViewer.createMapLayers();

        final Context context = getContext();

        TrackOverlay track_layer = new TrackOverlay(context);

        // Below zoom level 6 the track overlay is not drawn.
        track_layer.setMinZoomLevel((byte) 6);

        track_layer.addDataSource(new SelectedTrackDataSource(getContext(), id));

        mapViewer.getOverlays().add(track_layer) ;

        WaypointsOverlay wpt_layer = new WaypointsOverlay(context) ;
        wpt_layer.addDataSource(new SelectedTrackWaypointSource(getContext(), id));
        mapViewer.getOverlays().add(wpt_layer) ;

        // Shared by updateMap and the centre button; while it is null, both do nothing.
        box = db.getTrackBoundingBox(id);


        // The sheet's top edge is only known after the first layout pass, so the initial framing
        // waits for it and runs once without animation. The listener then removes itself so later
        // layouts do not re-centre the map.
        bottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                updateMap(false) ;

                //REMOVE LISTENER FROM GLOBAL LISTENER
                bottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        AppCompatImageView btn = view.findViewById(R.id.center_map_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( box != null ) updateMap(true);
            }
        });

        // Registered on the child manager with the fragment itself as the lifecycle owner. It
        // removes the details child by its tag and shows the list again; if there is no child with
        // that tag, nothing happens.
        getChildFragmentManager().setFragmentResultListener("details_dismissed", this, (requestKey, result) -> {
            Fragment f = getChildFragmentManager().findFragmentByTag("TAG_CHILD") ;
            if ( f != null ) {
                waypointList.setVisibility(View.VISIBLE);
                getChildFragmentManager().beginTransaction().remove(f).commit();
            }
        });

    }

    /**
     * Bounding box of the track, loaded in onViewCreated.
     */
    BoundingBox box ;

    /**
     * Fits the track box into the map area above the sheet. For example, a sheet whose top is at
     * 900 px and whose width is 1080 px gives Rect(0, 0, 1080, 900). Nothing happens if the sheet
     * or the box is null.
     */
    private void updateMap(boolean animate) {
        if ( bottomSheetLayout != null && box != null ) {
            int top = bottomSheetLayout.getTop() ;
            int w = bottomSheetLayout.getWidth() ;
            Rect rect = new Rect(0, 0, w, top) ;
            mapViewer.centerMapOnBoundingBox(rect, box, animate);
        }
    }
}
