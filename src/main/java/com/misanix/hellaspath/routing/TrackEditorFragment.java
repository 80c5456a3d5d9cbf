/*
 * Runs the route editor that sits over MapActivity's map: it turns RouteEditViewModel LiveData
 * (stats, route, routing state, failures, undo stack) into the summary, elevation chart and
 * instruction pager, and sends edits to the activity's trackDrawOverlay and the model. Dialogs and
 * menus report back through the listener interfaces this fragment implements. Three fields carry
 * state between callbacks: currentInstruction is shared by the pager callback, the prev/next
 * buttons and item clicks; targetPoint holds the navigation destination; currentProfile is
 * mirrored in SharedPreferences. prefs must be set in onCreate before onViewCreated reads it, and
 * onStart/onStop enable and disable the drawing overlay.
 */
package com.misanix.hellaspath.routing;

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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.search.SearchFragment;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.CoordinatesEditDialog;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.utils.Format;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Each dialog opened here is given this fragment via setTargetFragment, so its result comes back
 * through one of these implemented Listener callbacks.
 */
public class TrackEditorFragment extends Fragment implements RoutingProfileMenu.Listener, RoutingContextMenu.Listener, SaveRouteDialog.Listener, CoordinatesEditDialog.Listener, InstructionsList.Listener {

    public static final String TAG = TrackEditorFragment.class.getSimpleName();

    /**
     * Stores the selected routing profile as an int in the default shared preferences;
     * onViewCreated reads it with PROFILE_WALK as the fallback and updateProfile writes it.
     */
    public static final String KEY_CURRENT_PROFILE = "current_routing_profile";

    /**
     * Set to true only when the user presses "got it" on the routing-data hint, which stops that
     * hint from showing again.
     */
    private static final String KEY_ROUTING_DOWNLOAD_GOTIT = "routing_download_gotit";
    /**
     * ARG_FROM and ARG_TO hold GeoPoints as Gson JSON strings written by newInstance; the presence
     * of ARG_FROM makes onViewCreated seed the overlay.
     */
    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";

    FloatingActionButton saveBtn, locationBtn;
    FloatingActionButton searchBtn, coordsBtn, zoomInBtn, zoomOutBtn;
    AppCompatImageView prevBtn, nextBtn, addBtn;

    ViewPager2 viewPager;

    AppCompatImageView profileBtn, menuBtn;

    TextView routeSummary;

    ProgressBar progressBar;


    RouteProfileView profileView;

    RouteEditViewModel model;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // attachToRoot is false because the fragment manager attaches the view; all wiring happens
        // in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_track_editor, container, false);



        return root;
    }





    /**
     * Callback from CoordinatesEditDialog: a null point is ignored, otherwise only the map is
     * recentred and no route point is added.
     */
    @Override
    public void onCoordinatesChanged(GeoPoint geoPoint) {

        MainMapView mapView = ((MapActivity) getActivity()).mapView;

        if (geoPoint != null) {

            ((DroidMapView)mapView).setMapCenter(geoPoint.getLatitude(), geoPoint.getLongitude());
        }

    }

    /**
     * Index into the pager adapter's instruction list, with -1 meaning nothing selected yet; it is
     * reset to -1 for every new route so the next page selection only syncs the buttons and does
     * not move the map.
     */
    private int currentInstruction = -1;
    /**
     * Centres the map on the chosen instruction but leaves currentInstruction unchanged.
     */
    @Override
    public void onInstructionSelected(Route.Instruction point) {

        MainMapView mapView = ((MapActivity) getActivity()).mapView;
        ((DroidMapView)mapView).setMapCenter(point.coords.getLatitude(), point.coords.getLongitude());
    }


    /**
     * Presents the stats.profile samples to RouteProfileView by index; numPoints gives the valid
     * index range, and getElevation returns a boxed Double, so a sample may report no elevation.
     */
    static class ProfileAdapter implements RouteProfileView.Adapter {

        Route.Stats stats;

        ProfileAdapter(Route.Stats stats) { this.stats = stats; }

        @Override
        public GeoPoint getPoint(int i) {
            return stats.profile.get(i).p;
        }

        @Override
        public double getDistance(int i) {
            return stats.profile.get(i).d;
        }

        @Override
        public Double getElevation(int i) {
            return stats.profile.get(i).e;
        }

        @Override
        public int numPoints() {
            return stats.profile.size();
        }
    }

    /**
     * Asks for confirmation before leaving the editor; setCancelable(false) means the user must
     * press yes or no. On yes the activity is checked for null, since the dialog can outlive the
     * fragment's attachment.
     */
    public void onExit() {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.exit_track_editor_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MapActivity activity = (MapActivity) getActivity();
                        if(activity != null){
                            activity.dismissTrackDrawing();
                        }
                    }
                })
                .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Inner (non-static) class, so binding can call getContext and item clicks can write
     * currentInstruction; it is installed as the ViewPager2 adapter each time a route arrives.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.InstructionViewHolder>{

        List<Route.Instruction> items;

        public Adapter(List<Route.Instruction> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public Adapter.InstructionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_instruction, parent, false);
            return new InstructionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Adapter.InstructionViewHolder holder, int position) {
            // Title, icon and distance all come from the instruction's cmd; dist is narrowed to
            // float for Format.distanceShort.
            holder.title.setText(items.get(position).cmd.getSymbolString(getContext()));
            holder.icon.setImageDrawable(items.get(position).cmd.getDrawable(getContext()));
            holder.dist.setText(Format.distanceShort(getContext(), (float) items.get(position).cmd.dist));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class InstructionViewHolder extends RecyclerView.ViewHolder {

            TextView title, dist;
            AppCompatImageView icon;


            public InstructionViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                icon = itemView.findViewById(R.id.icon);
                dist = itemView.findViewById(R.id.distance);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the clicked page as the selection and centres on it at once,
                        // without waiting for a page change.
                        currentInstruction = getAbsoluteAdapterPosition();
                        centerMap();

                    }
                });
            }
        }
    }
    /**
     * Example with count 3: index 0 hides prev and shows next, index 2 shows prev and hides next,
     * and count 0 hides both; at -1 with count 3 both are shown.
     */
    void updateButtons() {

        int count = viewPager.getAdapter().getItemCount();

        prevBtn.setVisibility(currentInstruction != 0 && count != 0 ? View.VISIBLE : View.INVISIBLE);
        nextBtn.setVisibility(currentInstruction == count - 1 || count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns early with no adapter, no selection or an empty list. Zoom is at least 15 and cast
     * to byte, which truncates, so 12.0 gives 15 and 16.6 gives 16.
     */
    void centerMap() {

        Adapter adapter = (Adapter) viewPager.getAdapter();
        if (adapter == null || currentInstruction < 0 || adapter.getItemCount() == 0) return;

        GeoPoint coordinates = adapter.items.get(currentInstruction).coords;

        DroidMapView mapView = (DroidMapView) ((MapActivity) getContext()).mapView;

        mapView.centerMapOnPoint(coordinates, (byte) Math.max(mapView.getZoomLevelDouble(), 15));

    }

    /**
     * One Gson instance serves both newInstance, which encodes the from/to arguments, and
     * onViewCreated, which decodes them.
     */
    static Gson gson = new GsonBuilder().create();
    MaterialButton undoBtn, redoBtn;

    /**
     * Starts as empty stats so the field is never null before the first stats emission.
     */
    private Route.Stats currentStats = new Route.Stats();
    LinearLayout routeDetails, routeInfo;

    /**
     * Destination passed to navigateAlongRoute. It is preset from ARG_TO, filled from the route's
     * target point the first time navigation finds it null, and cleared by every action that
     * reshapes the route.
     */
    private GeoPoint targetPoint = null;

    boolean hasOfflineRouter = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Rechecked each time the view is created; it decides whether the profile button is shown.
        hasOfflineRouter = BRouterEngine.isInstalled();

        FloatingActionButton back = view.findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExit();
            }
        });

        routeSummary = view.findViewById(R.id.route_summary);

        // Scoped to the activity, so the route state outlives this fragment's view and is shared
        // with anything else that asks the same activity's provider for RouteEditViewModel.
        model = new ViewModelProvider(getActivity()).get(RouteEditViewModel.class);

        TextView timeToDestination = view.findViewById(R.id.time_to_destination);
        TextView ascend = view.findViewById(R.id.elevation_gain);
        TextView descend = view.findViewById(R.id.elevation_loss);
        TextView coveragePaved = view.findViewById(R.id.cov_paved);
        TextView coveragePath = view.findViewById(R.id.cov_path);
        TextView coverageTrack = view.findViewById(R.id.cov_track);
        TextView coverageOther = view.findViewById(R.id.cov_other);

        // Registered before profileView and viewPager are looked up further down. This works
        // because LiveData delivers only once the view lifecycle is STARTED, which is after
        // onViewCreated has returned.
        model.routeStats().observe(getViewLifecycleOwner(), new Observer<Route.Stats>() {
            @Override
            public void onChanged(Route.Stats stats) {

                currentStats = stats;

                routeSummary.setText(Format.distance(getContext(), stats.length));
                profileView.fill(new ProfileAdapter(stats));

                // The duration is multiplied by 3600 before truncation to long, so 1.5 becomes
                // 5400.
                timeToDestination.setText(Format.durationShort(getContext(), (long)(stats.duration*3600)));
                ascend.setText(Format.altitude(getContext(), stats.ascend));
                descend.setText(Format.altitude(getContext(), stats.descend));
                // "%.0f%%" rounds to a whole percent, so 42.6 shows as "43%"; the four ground keys
                // are read by name from stats.ground.
                coveragePaved.setText(String.format("%.0f%%", stats.ground.get("paved")));
                coveragePath.setText(String.format("%.0f%%", stats.ground.get("path")));
                coverageTrack.setText(String.format("%.0f%%", stats.ground.get("track")));
                coverageOther.setText(String.format("%.0f%%", stats.ground.get("other")));

            }
        });

        // Builds a fresh adapter for every route and resets the selection first, so a page
        // selection that follows setAdapter counts as the first selection and does not move the
        // map.
        model.getRouteData().observe(getViewLifecycleOwner(), new Observer<Route>() {
            @Override
            public void onChanged(Route route) {
                Adapter adapter = new Adapter(route.getInstructions());
                currentInstruction = -1;
                viewPager.setAdapter(adapter);
                updateButtons();
            }
        });

        // The progress bar is shown only while routing is active; GONE also frees its layout
        // space.
        model.getRoutingActive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
            }
        });

        // A null reason means no failure and shows nothing; a message is shown as a long snackbar
        // on the info panel.
        model.getRoutingFailed().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String reason) {
                if (reason != null) {
                    Snackbar.make(view.findViewById(R.id.route_info_panel), reason,
                            Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        // Only the change notification matters here: the list itself is unused, and the icons read
        // canUndo/canRedo from the model.
        model.getUndoStack().observe(getViewLifecycleOwner(), new Observer<List<Route>>() {
            @Override
            public void onChanged(List<Route> undoStack) {
                updateUndoRedoIcons();
            }
        });

        LinearLayout routeInstructions = view.findViewById(R.id.route_instructions);

        nextBtn = view.findViewById(R.id.next);
        prevBtn = view.findViewById(R.id.prev);

        // Steps the selection back, then setCurrentItem fires onPageSelected, which recentres the
        // map because the selection is no longer -1.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentInstruction -- ;
                updateButtons();
                viewPager.setCurrentItem(currentInstruction);
            }
        });


        // Same as prev but steps forward; updateButtons hides next on the last page, so the index
        // stays within the list.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentInstruction ++ ;
                updateButtons();
                viewPager.setCurrentItem(currentInstruction);
            }
        });

        viewPager = view.findViewById(R.id.viewPager);
        // Paired with the unregister call in onDestroy.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        undoBtn = view.findViewById(R.id.undo_btn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icons are not refreshed here; the change in the undo stack triggers the observer
                // above.
                model.undo();

            }
        });

        redoBtn = view.findViewById(R.id.redo_btn);
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.redo();

            }
        });

        addBtn = view.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MapActivity mapActivity = (MapActivity) getActivity();
                DroidMapView mapView = (DroidMapView)mapActivity.mapView;

                // Adds the map's current centre as a point, so the user pans the map under the
                // centre and then taps add.
                mapActivity.mapView.trackDrawOverlay.addPoint(mapView.getProjection().getCurrentCenter(), mapView);
            }
        });

        routeDetails = view.findViewById(R.id.route_details);
        profileView = view.findViewById(R.id.route_profile);
        routeInfo = view.findViewById(R.id.route_info_panel);


        profileView.setListener(new RouteProfileView.Listener() {
            @Override
            public void onChartClicked(GeoPoint geoPoint, float x, float y) {
                MapActivity mapActivity = (MapActivity) getActivity();
                DroidMapView mapView = (DroidMapView)mapActivity.mapView;

                // Recentres only when the tapped chart point lies off screen, which avoids
                // needless map jumps; the highlight is applied in either case.
                if( geoPoint != null && !mapView.getProjection().getBoundingBox().contains(geoPoint) ) {

                    mapView.setMapCenter(geoPoint.getLatitude(), geoPoint.getLongitude());

                }

                mapActivity.mapView.trackDrawOverlay.highlighPoint(geoPoint);

            }
        });



        AppCompatImageView altBtn = view.findViewById(R.id.altitude_btn);

        altBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the details panel; the chevron points down while the details are visible
                // and up while they are hidden.
                routeDetails.setVisibility(routeDetails.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                altBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), routeDetails.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_down: R.drawable.ic_chevron_up, null));
            }
        });

        profileBtn = view.findViewById(R.id.profile_btn);

        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu starts on the current profile; the choice returns through
                // onRouteProfileSelected.
                RoutingProfileMenu menu = RoutingProfileMenu.newInstance(currentProfile);
                menu.setTargetFragment(TrackEditorFragment.this, 0);
                menu.show(getParentFragmentManager(), null);

            }
        });


        // Without the offline router the button is hidden, but currentProfile is still read and
        // applied below.
        profileBtn.setVisibility(hasOfflineRouter ? View.VISIBLE : View.GONE);

        // Needs prefs from onCreate and profileBtn from above; updateProfile writes the value back
        // and sets the matching icon.
        currentProfile = prefs.getInt(KEY_CURRENT_PROFILE, RoutingEngine.PROFILE_WALK);

        updateProfile(currentProfile);

        // Shown while the router is missing and the user has not pressed "got it"; cancelling
        // stores nothing, so the hint returns the next time the view is created.
        if( !BRouterEngine.isInstalled() && !prefs.getBoolean(KEY_ROUTING_DOWNLOAD_GOTIT, false) ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.download_routing_data)
                    .setCancelable(true)
                    .setPositiveButton(R.string.got_it_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            prefs.edit().putBoolean(KEY_ROUTING_DOWNLOAD_GOTIT, true).apply();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

        menuBtn = view.findViewById(R.id.menu_btn);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen item arrives in onRoutingAction.
                RoutingContextMenu menu = new RoutingContextMenu();
                menu.setTargetFragment(TrackEditorFragment.this, 0);
                menu.show(getParentFragmentManager(), null);
            }
        });

        saveBtn = view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered name and mode arrive in onSaveRoute.
                SaveRouteDialog dialog = new SaveRouteDialog();
                dialog.setTargetFragment(TrackEditorFragment.this, 0);
                dialog.show(getParentFragmentManager(), null);
            }
        });

        FloatingActionButton navigate = view.findViewById(R.id.navigate_btn);

        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MapActivity mapActivity = (MapActivity) requireActivity();

                // An invalid route shows a short toast and stops here, so navigation never starts
                // on it.
                if (!mapActivity.mapView.trackDrawOverlay.getRoute().isValid()) {
                    Toast.makeText(mapActivity, R.string.invalid_route, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A destination kept from the arguments or an earlier tap is used as is; otherwise
                // the route's target point is taken and cached.
                if (targetPoint == null)
                    targetPoint = mapActivity.mapView.trackDrawOverlay.getRoute().getTargetPoint();

                mapActivity.navigateAlongRoute(targetPoint);

            }
        });

        // The activity and map are fetched once here and captured by the listeners below; the
        // osmdroid MapView type is enough for getMapCenter.
        MapActivity mapActivity = (MapActivity) getActivity();

        MapView mapView = mapActivity.mapView;

        searchBtn = view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The search starts from the device location and the visible map centre; the third
                // argument is passed as null.
                SearchFragment fragment = SearchFragment.newInstance(mapActivity.getCurrentLocation(), (GeoPoint) mapView.getMapCenter(), null);

                // add rather than replace keeps the editor underneath, and the back-stack entry
                // lets back remove only the search.
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, fragment);
                ft.addToBackStack(SearchFragment.TAG);
                ft.commit();

            }
        });

        locationBtn = view.findViewById(R.id.location_btn);
        zoomOutBtn = view.findViewById(R.id.zoom_out_btn);

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no known location the tap does nothing.
                Location loc = mapActivity.getCurrentLocation();
                if(loc != null) {
                    DroidMapView mapView = (DroidMapView)mapActivity.mapView;
                    mapView.setMapCenter(loc.getLatitude(), loc.getLongitude());
                }
            }
        });

        coordsBtn = view.findViewById(R.id.coords_btn);

        coordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entered point arrives in onCoordinatesChanged.
                CoordinatesEditDialog dialog = CoordinatesEditDialog.newInstance();
                dialog.setTargetFragment(TrackEditorFragment.this, 0);
                dialog.show(getParentFragmentManager(), null);

            }
        });

        zoomInBtn = view.findViewById(R.id.zoom_in_btn);
        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapActivity.onZoomIn();

            }
        });

        zoomOutBtn = view.findViewById(R.id.zoom_out_btn);
        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapActivity.onZoomOut();

            }
        });


        progressBar = view.findViewById(R.id.progress_bar);

        // This button and the stats button below switch between the info panel and the instruction
        // list, so only one of the two is visible.
        MaterialButton instructions = view.findViewById(R.id.instructionsBtn);
        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                routeInfo.setVisibility(View.GONE );
                routeInstructions.setVisibility(View.VISIBLE);
            }
        });

        MaterialButton stats = view.findViewById(R.id.statsBtn);
        stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                routeInfo.setVisibility(View.VISIBLE);
                routeInstructions.setVisibility(View.GONE);
            }
        });

        // Sets the first icon state at once rather than waiting for the undo-stack observer, which
        // delivers only after start.
        updateUndoRedoIcons();

        // Arguments exist only when the fragment was built by newInstance; the destination is kept
        // as targetPoint so navigation uses it rather than the route's own end.
        Bundle args = getArguments();
        if(args != null && args.containsKey(ARG_FROM)) {
            GeoPoint from = gson.fromJson(args.getString(ARG_FROM), GeoPoint.class);
            GeoPoint to = gson.fromJson(args.getString(ARG_TO), GeoPoint.class);

            targetPoint = to;

            mapActivity.mapView.trackDrawOverlay.initFromTo(from, to, mapView);
        }
        // Handle system windows overlap

        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.top_bar), (v, windowInsets) -> {

            // The top bar takes the system-bar insets as left, top and right margins; consuming
            // them keeps its children from applying them again.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.topMargin = insets.top;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        // Consumes the insets unused, so this header and its children ignore the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.routing_bottom_sheet_header), (v, windowInsets) -> {

            return WindowInsetsCompat.CONSUMED;
        });

        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.controls), (v, windowInsets) -> {

            return WindowInsetsCompat.CONSUMED;
        });


        // Bottom padding equal to the bottom system-bar inset keeps the panel's content above the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.route_info_panel), (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, 0, 0, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Same bottom padding as the info panel, because the instruction list sits in the same
        // place.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.route_instructions), (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, 0, 0, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });


    }

    /**
     * Enabled state and tint change together: primary colour when the action is available, light
     * grey when it is not.
     */
    void updateUndoRedoIcons() {
        if (model.canUndo()) {
            undoBtn.setEnabled(true);
            undoBtn.setIconTintResource(R.color.color_primary);
        }
        else {
            undoBtn.setEnabled(false);
            undoBtn.setIconTintResource(R.color.light_grey);
        }

        if (model.canRedo()) {
            redoBtn.setEnabled(true);
            redoBtn.setIconTintResource(R.color.color_primary);
        }
        else {
            redoBtn.setEnabled(false);
            redoBtn.setIconTintResource(R.color.light_grey);
        }
    }

    /**
     * Saves the overlay's current route under the given name and mode, confirms with a toast, then
     * closes the editor.
     */
    @Override
    public void onSaveRoute(String name, long mode) {

        MapActivity mapActivity = (MapActivity) getActivity();

        Route route  = mapActivity.mapView.trackDrawOverlay.getRoute();

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());

        db.saveRoute(route, name, mode);

        Toast.makeText(mapActivity, R.string.route_saved, Toast.LENGTH_SHORT).show();

        mapActivity.dismissTrackDrawing();

    }


    /**
     * Assigned in onCreate, which runs before onViewCreated reads the profile and the hint flag
     * from it.
     */
    SharedPreferences prefs ;
    /**
     * Holds the selected profile; onViewCreated overwrites it from prefs.
     */
    int currentProfile = RoutingEngine.PROFILE_WALK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
    }

    /**
     * The overlay takes drawing input only while this fragment is started; onStop switches it off
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();

        MapActivity mapActivity = (MapActivity) getActivity();
        mapActivity.mapView.trackDrawOverlay.setEnabled(true);

    }

    @Override
    public void onStop() {
        // Disables the overlay before super.onStop, while the activity is still at hand.
        MapActivity mapActivity = (MapActivity) getActivity();
        mapActivity.mapView.trackDrawOverlay.setEnabled(false);
        super.onStop();
    }

    /**
     * Removes the callback added in onViewCreated so the pager no longer calls into this fragment.
     */
    @Override
    public void onDestroy() {
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onDestroy();
    }



    /**
     * When the selection is -1 (the first selection after a new route) it only syncs the buttons;
     * later selections also recentre the map.
     */
    ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            if (currentInstruction == -1) {
                currentInstruction = position;
                updateButtons();
            }
            else {
                currentInstruction = position;
                updateButtons();
                centerMap();
            }
        }
    };

    /**
     * Persists the profile and sets the button icon; a value outside the four cases is stored but
     * leaves the icon unchanged.
     */
    private void updateProfile(int newProfile) {

        currentProfile = newProfile;

        prefs.edit().putInt(KEY_CURRENT_PROFILE, currentProfile).apply();

        switch (currentProfile) {
            case RoutingEngine.NO_ROUTING: // straight line
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_line, null));
                break;
            case RoutingEngine.PROFILE_WALK: // walk
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_walk, null));
                break;
            case RoutingEngine.PROFILE_BIKE: // bike
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bike, null));
                break;
            case RoutingEngine.PROFILE_CAR: // car
                profileBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_car, null));
                break;
        }

    }

    /**
     * Skips the preference write and icon reload when the same profile is chosen again.
     */
    @Override
    public void onRouteProfileSelected(int profile) {

        if ( profile != currentProfile )
            updateProfile(profile);

    }

    /**
     * Every route-reshaping action clears targetPoint, so the next navigate takes the target from
     * the new route; profile settings only opens the preferences dialog.
     */
    @Override
    public void onRoutingAction(int action) {

        switch (action) {
            case R.id.action_reverse_route:
                targetPoint = null;
                ((MapActivity) getActivity()).mapView.trackDrawOverlay.reverseRoute();
                break;
            case R.id.action_return_start:
                targetPoint = null;
                ((MapActivity) getActivity()).mapView.trackDrawOverlay.returnToStart();
                break;
            case R.id.action_return_along:
                targetPoint = null;
                ((MapActivity) getActivity()).mapView.trackDrawOverlay.returnAlong();
                break;
            case R.id.action_clear_route:
                targetPoint = null;
                ((MapActivity) getActivity()).mapView.trackDrawOverlay.clearRoute();
                break;

            case R.id.action_profile_settings:
                RoutingProfilePreferences preferences = RoutingProfilePreferences.newInstance();
                preferences.setTargetFragment(this, 0);
                preferences.show(getParentFragmentManager(), null);

                break;
        }

    }


    /**
     * Encodes both points as JSON strings; onViewCreated decodes them, seeds the overlay with from
     * and to, and keeps to as the destination.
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
