/*
 * Runs the route-editing screen over MapActivity's map. User actions go to the activity's
 * trackDrawOverlay or to the activity-scoped RouteEditViewModel: adding points, undo and redo,
 * clearing and reversing, choosing a routing profile, and saving. The model's LiveData streams
 * (route stats, routing in progress, routing failure, undo stack) are rendered back into the
 * panel's views. Routing profile choice is kept in default SharedPreferences and pushed to the
 * overlay. Preferences must be loaded in onCreate before onViewCreated reads them. The overlay is
 * enabled only between onStart and onStop, and optional Gson-encoded from/to arguments seed the
 * overlay when the view is created.
 */
package com.misanix.hellaspath.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.CoordinatesEditDialog;
import com.misanix.hellaspath.dialogs.RoutingContextMenu;
import com.misanix.hellaspath.dialogs.RoutingProfileMenu;
import com.misanix.hellaspath.dialogs.SaveRouteDialog;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.model.RouteEditViewModel;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.utils.ConnectionLiveData;
import com.misanix.hellaspath.utils.Format;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class TrackEditorFragment extends Fragment implements RoutingProfileMenu.Listener, RoutingContextMenu.Listener, SaveRouteDialog.Listener,
        CoordinatesEditDialog.Listener {

    /**
     * Preference flag set when the user taps the action on the offline snackbar; once true, that
     * snackbar is no longer shown.
     */
    private static final String KEY_ROUTING_CONNECTION_GOTIT = "routing_connection_gotit";

    static final String TAG = "TrackEditorFragment" ;
    /**
     * Preference key for the last routing profile id; onViewCreated reads it with default 1 and
     * updateProfile rewrites it on every change.
     */
    private static final String KEY_CURRENT_PROFILE = "current_routing_profile";

    /**
     * Assigned in onCreate; onViewCreated and updateProfile both dereference it, so they depend on
     * onCreate having run first.
     */
    SharedPreferences prefs ;

    /**
     * Fetched from the activity's ViewModelProvider, so every component of MapActivity that asks
     * the same provider shares this instance and its undo history.
     */
    RouteEditViewModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_editor, container, false);
    }

    /**
     * Callback from CoordinatesEditDialog; a non-null point recenters the map and null is ignored,
     * while the host activity's mapView must be a DroidMapView for the cast to hold.
     */
    @Override
    public void onCoordinatesChanged(GeoPoint location) {
        MapActivity activity = (MapActivity) getActivity();
        org.osmdroid.views.MapView map = activity.mapView;
        if (location != null) {
            ((DroidMapView) map).setMapCenter(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Asks for confirmation before leaving the editor; setCancelable(false) stops back or outside
     * touches from dismissing it, and "yes" checks for a null activity because the fragment may
     * have detached while the dialog was up.
     */
    public void onExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.exit_track_editor_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MapActivity activity = (MapActivity) getActivity();
                        if ( activity != null) activity.dismissTrackDrawing() ;
                    }
                })
                .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    AppCompatImageButton addBtn ;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ((AppCompatImageView)view.findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });

        routeSummary = view.findViewById(R.id.route_summary) ;
        // Scoped to the activity rather than this fragment, so the model outlives this view and is
        // shared with the drawing overlay side.
        model = new ViewModelProvider(getActivity()).get(RouteEditViewModel.class);

        TextView timeToDestination = view.findViewById(R.id.time_to_destination) ;
        TextView ascend = view.findViewById(R.id.elevation_gain) ;
        TextView descend = view.findViewById(R.id.elevation_loss) ;

        // profileView and progressBar are assigned further down this method, but LiveData delivers
        // to the view lifecycle owner only once it is started, after onViewCreated returns, so
        // they are set by the time these observers run.
        model.routeStats().observe(getViewLifecycleOwner(), new Observer<Route.Stats>() {
            @Override
            public void onChanged(Route.Stats stats) {

                routeSummary.setText(Format.distance(getContext(), stats.length)) ;
                ProfileAdapter adapter = new ProfileAdapter(stats) ;
                profileView.fill( adapter );

                // Duration is multiplied by 3600 and truncated to long before formatting, so a
                // duration of 1.5 becomes 5400.
                timeToDestination.setText(Format.durationShort(getContext(), (long)(stats.duration * 3600)));
                ascend.setText(Format.altitude(getContext(), stats.ascend));
                descend.setText(Format.altitude(getContext(), stats.descend));
            }
        });

        model.getRoutingActive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
            }
        });

        model.getRoutingFailed().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean failed) {
                // Only a true value shows the error; false updates, such as a reset after a later
                // success, are ignored.
                if ( !failed ) return ;

                Snackbar.make(view.findViewById(R.id.bottom_button_bar), R.string.server_error_routing_failed, Snackbar.LENGTH_LONG).show();

            }
        });

        // Any undo stack change re-evaluates both buttons from the model rather than from the list
        // passed in.
        model.getUndoStack().observe(getViewLifecycleOwner(), new Observer<List<Route>>() {
            @Override
            public void onChanged(List<Route> routes) {
                undoBtn.setEnabled(model.canUndo());
                redoBtn.setEnabled(model.canRedo());
            }
        });

        undoBtn = view.findViewById(R.id.undo_btn);

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.undo();
            }
        });

        redoBtn= view.findViewById(R.id.redo_btn);

        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.redo();
            }
        });

        addBtn = view.findViewById(R.id.add_btn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapActivity activity = (MapActivity) getActivity();
                DroidMapView mapView = (DroidMapView) activity.mapView;

                // Adds the point at the current map center, so the user pans the map under the
                // center and taps add instead of tapping the map.
                activity.trackDrawOverlay.addPoint(mapView.getProjection().getCurrentCenter(), mapView) ;
            }
        });

        profileView = view.findViewById(R.id.route_profile) ;
        routeInfo = view.findViewById(R.id.route_info_panel) ;

        profileView.setListener(new RouteProfileView.Listener() {
            @Override
            public void onChartClicked(GeoPoint location, float x, float y) {

                MapActivity activity = (MapActivity) getActivity();
                DroidMapView map = (DroidMapView) activity.mapView;
                // Recenters only when the clicked point is off-screen, so clicks on visible parts
                // of the route leave the view still; highlighting below still runs even when
                // location is null.
                if ( location != null && !map.getProjection().getBoundingBox().contains(location) ) {
                    map.setMapCenter(location.getLatitude(), location.getLongitude());
                }

                activity.trackDrawOverlay.highlighPoint(location) ;
            }
        });

        AppCompatImageView altitudeBtn = view.findViewById(R.id.altitude_btn);
        altitudeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each view flips independently, so when one starts visible and the other gone, a
                // tap swaps them.
                profileView.setVisibility(profileView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE) ;
                routeInfo.setVisibility(routeInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE) ;

            }
        });

        profileBtn = view.findViewById(R.id.profile_btn);

        profileBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is given the current profile and reports the choice back through
                // onRouteProfileSelected via the target fragment.
                RoutingProfileMenu menu = RoutingProfileMenu.newInstance(currentProfile);
                menu.setTargetFragment(TrackEditorFragment.this, 0);
                menu.show(getParentFragmentManager(), null);
            }
        });
        // Defaults to 1 when nothing is saved; updateProfile then stores it, sets the button icon
        // and tells the overlay.
        currentProfile = prefs.getInt(KEY_CURRENT_PROFILE, 1);

        updateProfile(currentProfile);

        // Routing profiles need a connection, so the profile button is hidden offline. The
        // indefinite snackbar reappears on each disconnect until its action is tapped, which
        // stores the got-it flag.
        final LiveData<ConnectionLiveData.ConnectionModel> connection = new ConnectionLiveData( getActivity().getApplicationContext() );
        connection.observe(getViewLifecycleOwner(), new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(ConnectionLiveData.ConnectionModel model) {
                if ( model.isConnected() ) {
                    profileBtn.setVisibility(View.VISIBLE);
                }
                else {
                    profileBtn.setVisibility(View.GONE);
                    boolean gotit = prefs.getBoolean(KEY_ROUTING_CONNECTION_GOTIT, false) ;
                    if ( !gotit ) {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.bottom_button_bar), R.string.enable_internet, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.got_it_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                prefs.edit().putBoolean(KEY_ROUTING_CONNECTION_GOTIT, true).apply();
                            }
                        });

                        snackbar.show();
                    }
                }
            }
        });

        menuBtn = view.findViewById(R.id.menu_btn);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoutingContextMenu menu = new RoutingContextMenu() ;
                menu.setTargetFragment(TrackEditorFragment.this, 0);
                menu.show(getParentFragmentManager(), null) ;
            }
        });

        saveBtn = view.findViewById(R.id.save_btn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveRouteDialog dlg = new SaveRouteDialog() ;
                dlg.setTargetFragment(TrackEditorFragment.this, 0);
                dlg.show(getParentFragmentManager(), null);
            }
        });

        // Captured once for the click handlers below; they assume the fragment stays attached to
        // the same MapActivity.
        MapActivity activity = (MapActivity) getActivity();
        MapView map = activity.mapView;
        searchBtn = view.findViewById(R.id.search_btn);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens with the device location and the map center, added over this
                // fragment with a back-stack entry so back returns to the editor.
                SearchFragment fragment = SearchFragment.newInstance(activity.getCurrentLocation(), (GeoPoint) map.getMapCenter(), null);

                FragmentTransaction tx = getParentFragmentManager().beginTransaction() ;
                tx.add(R.id.fragment_container, fragment);
                tx.addToBackStack(SearchFragment.TAG) ;
                tx.commit();
            }
        });

        locationBtn = view.findViewById(R.id.location_btn) ;
        zoomOutBtn = view.findViewById(R.id.zoom_out_btn) ;

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // center map on current location
                Location location = activity.getCurrentLocation();
                if ( location != null ) ((DroidMapView)map).setMapCenter( location.getLatitude(), location.getLongitude() );
            }
        });

        coordsBtn = view.findViewById(R.id.coords_btn);
        coordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoordinatesEditDialog dlg = CoordinatesEditDialog.newInstance();
                dlg.setTargetFragment(TrackEditorFragment.this, 0);
                dlg.show(getParentFragmentManager(), null);
            }
        });

        zoomInBtn = view.findViewById(R.id.zoom_in_btn) ;

        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onZoomIn();

            }
        });

        zoomOutBtn = view.findViewById(R.id.zoom_out_btn) ;

        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onZoomOut();
            }
        });
        progressBar = view.findViewById(R.id.progress_bar) ;
        Bundle args = getArguments();
        // Arguments exist only when built by newInstance; from and to are decoded with the same
        // Gson instance that encoded them and used to seed the overlay.
        if ( args != null && args.containsKey(ARG_FROM) ) {
          GeoPoint from = gson.fromJson(args.getString(ARG_FROM), GeoPoint.class);
          GeoPoint to = gson.fromJson(args.getString(ARG_TO), GeoPoint.class);

            activity.trackDrawOverlay.initFromTo(from, to, map) ;


        }
    }

    /**
     * Called by SaveRouteDialog: the route is taken from the overlay, stored with the given name
     * and id, and the editor is closed after the toast.
     */
    @Override
    public void onSaveRoute(String name, long id) {
        MapActivity activity = (MapActivity) getActivity();
        Route r = activity.trackDrawOverlay.getRoute();
        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;

        db.saveRoute(r, name, id);
        Toast.makeText(activity, R.string.route_saved, Toast.LENGTH_SHORT).show();
        activity.dismissTrackDrawing() ;
    }

    /**
     * Exposes the rows of stats.profile to the chart; valid rows run from 0 to numPoints() minus
     * one, and each row's point, distance and elevation come from the same entry.
     */
    class ProfileAdapter implements RouteProfileView.Adapter {

        ProfileAdapter(Route.Stats stats) {
            this.stats = stats ;
        }

        @Override
        public GeoPoint getPoint(int row) {
            return stats.profile.get(row).p ;
        }

        @Override
        public double getDistance(int row) {
            return stats.profile.get(row).d ;
        }

        @Override
        public double getElevation(int row) {
            return stats.profile.get(row).e ;
        }

        @Override
        public int numPoints() {
            return stats.profile.size() ;
        }

        Route.Stats stats ;

    }

    AppCompatImageView saveBtn, searchBtn, menuBtn, profileBtn ;
    RouteProfileView profileView ;
    TextView routeSummary ;
    MaterialButton undoBtn, redoBtn, zoomInBtn, zoomOutBtn, locationBtn, coordsBtn ;
    LinearLayout routeInfo ;
    ProgressBar progressBar ;

    /**
     * Holds 1 until onViewCreated loads the saved profile.
     */
    int currentProfile = 1 ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
    }

    /**
     * The overlay accepts drawing input only while this fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        MapActivity activity = (MapActivity) getActivity();
        activity.trackDrawOverlay.setEnabled(true);
    }

    /**
     * Disabled before super.onStop so the overlay stops reacting while the activity still holds
     * it.
     */
    @Override
    public void onStop() {
        MapActivity activity = (MapActivity) getActivity();
        activity.trackDrawOverlay.setEnabled(false);
        super.onStop();
    }

    /**
     * Shared by newInstance and onViewCreated so GeoPoint arguments round-trip through the same
     * JSON form.
     */
    static Gson gson = new GsonBuilder().create() ;

    /**
     * Persists the id, swaps the button icon and updates the overlay; an id outside 0 to 3 is
     * still stored and sent to the overlay but leaves the icon as it was.
     */
    private void updateProfile(int profileId) {

        currentProfile = profileId ;
        prefs.edit().putInt(KEY_CURRENT_PROFILE, currentProfile).apply();

        // profile ids: 0 straight line, 1 walk, 2 bike, 3 car
        switch ( profileId ) {
            case 1:
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_walk, null));
                break ;
            case 2:
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bike, null));
                break ;
            case 3:
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_car, null));
                break ;
            case 0:
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_line, null));
                break ;
        }

        MapActivity activity = (MapActivity) getActivity();
        activity.trackDrawOverlay.setProfile(currentProfile) ;
    }

    /**
     * Reselecting the current profile does nothing, avoiding a redundant preference write and
     * overlay update.
     */
    @Override
    public void onRouteProfileSelected(int profileId) {
        if ( profileId != currentProfile )
            updateProfile(profileId);
    }

    /**
     * Handles the context menu's clear and reverse actions on the overlay; any other id is
     * ignored.
     */
    @Override
    public void onRoutingAction(int id) {
        switch ( id ){
            case R.id.action_clear_route: {
                MapActivity activity = (MapActivity) getActivity();

                activity.trackDrawOverlay.clearRoute() ;
            } ;
            break ;
            case R.id.action_reverse_route: {
                MapActivity activity = (MapActivity) getActivity();

                activity.trackDrawOverlay.reverseRoute() ;
            }
        }

    }

    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";

    /**
     * Both points are stored as Gson JSON strings under ARG_FROM and ARG_TO; onViewCreated decodes
     * them only when ARG_FROM is present.
     */
    public static TrackEditorFragment newInstance(GeoPoint from, GeoPoint to) {
        TrackEditorFragment fragment = new TrackEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, gson.toJson(from));
        args.putString(ARG_TO, gson.toJson(to));
        fragment.setArguments(args);
        return fragment;
    }
}
