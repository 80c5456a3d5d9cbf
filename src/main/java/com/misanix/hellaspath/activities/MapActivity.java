/*
 * Runs the main map screen. It builds the map view, its floating buttons and three dashboard
 * panels, then connects them to the location, recording, navigation and track-following services,
 * the local databases and many dialogs. Dialog answers come back as fragment results, keyed by
 * request name, in createView. Map taps feed the spatial query model, and its data observer uses
 * getFeatureView to pick the one feature view to show. Lifecycle pairing matters: onStart and
 * onStop pair the broadcast receivers, while onResume and onPause pair the compass, the location
 * tracker and the live-location listener.
 */
package com.misanix.hellaspath.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.CatalogFragment;
import com.misanix.hellaspath.catalog.EditWaypointDialog;
import com.misanix.hellaspath.catalog.ExportDialog;
import com.misanix.hellaspath.catalog.ImportProgressDialog;
import com.misanix.hellaspath.catalog.ImportTracksModel;
import com.misanix.hellaspath.catalog.KmlImportProgressDialog;
import com.misanix.hellaspath.catalog.LineStyleDialog;
import com.misanix.hellaspath.catalog.POIMarkerStyleDialog;
import com.misanix.hellaspath.catalog.RenamePOIDialog;
import com.misanix.hellaspath.catalog.SelectImportKMLTrackDialog;
import com.misanix.hellaspath.catalog.SelectImportTrackDialog;
import com.misanix.hellaspath.downloads.DownloadAssetsService;
import com.misanix.hellaspath.downloads.DownloadsFragment;
import com.misanix.hellaspath.live.AuthenticationManager;
import com.misanix.hellaspath.live.GroupLocationBroadcastingService;
import com.misanix.hellaspath.live.LoginActivity;
import com.misanix.hellaspath.live.MessagingService;
import com.misanix.hellaspath.live.PublicLocationBroadcastingService;
import com.misanix.hellaspath.live.PublicLocationListener;
import com.misanix.hellaspath.live.ShareLocationActivity;
import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.FollowTrackViewModel;
import com.misanix.hellaspath.location.LocationTracker;
import com.misanix.hellaspath.location.LocationViewModel;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.location.NavigationViewModel;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.location.RecordingViewModel;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.map.controls.AddFeatureDialog;
import com.misanix.hellaspath.map.controls.AddUserPOIDialog;
import com.misanix.hellaspath.map.controls.DashboardWidget;
import com.misanix.hellaspath.map.controls.MapLayersDialog;
import com.misanix.hellaspath.map.controls.NavigationContextMenu;
import com.misanix.hellaspath.map.controls.NavigationDialog;
import com.misanix.hellaspath.map.controls.NavigationMenu;
import com.misanix.hellaspath.map.controls.NavigationSettingsFragment;
import com.misanix.hellaspath.map.controls.NavigationStatsSheet;
import com.misanix.hellaspath.map.controls.NavigationView;
import com.misanix.hellaspath.map.controls.RecordingActionsMenu;
import com.misanix.hellaspath.map.controls.SaveTrackLogDialog;
import com.misanix.hellaspath.map.features.CurrentLocationResult;
import com.misanix.hellaspath.map.features.FeatureChooserView;
import com.misanix.hellaspath.map.features.IFeatureView;
import com.misanix.hellaspath.map.features.KmlFeatureResult;
import com.misanix.hellaspath.map.features.KmlFeatureView;
import com.misanix.hellaspath.map.features.LocationFeatureView;
import com.misanix.hellaspath.map.features.MapFeatureView;
import com.misanix.hellaspath.map.features.MapPOIResult;
import com.misanix.hellaspath.map.features.MultiFeaturesResult;
import com.misanix.hellaspath.map.features.NearestRouteResult;
import com.misanix.hellaspath.map.features.NearestTrackResult;
import com.misanix.hellaspath.map.features.POIPhotoBrowserActivity;
import com.misanix.hellaspath.map.features.RouteFeatureView;
import com.misanix.hellaspath.map.features.RouteWaypointFeatureView;
import com.misanix.hellaspath.map.features.RouteWaypointResult;
import com.misanix.hellaspath.map.features.SharePOIDialog;
import com.misanix.hellaspath.map.features.SpatialQueryParams;
import com.misanix.hellaspath.map.features.SpatialQueryResult;
import com.misanix.hellaspath.map.features.SpatialQueryViewModel;
import com.misanix.hellaspath.map.features.TrackDetailsFragment;
import com.misanix.hellaspath.map.features.TrackFeatureView;
import com.misanix.hellaspath.map.features.TrackLogWaypointResult;
import com.misanix.hellaspath.map.features.TrackWaypointFeatureView;
import com.misanix.hellaspath.map.features.TrackWaypointResult;
import com.misanix.hellaspath.map.features.UserFeatureView;
import com.misanix.hellaspath.map.features.UserPOIFeatureView;
import com.misanix.hellaspath.map.features.UserPOIResult;
import com.misanix.hellaspath.map.features.UserQueryResult;
import com.misanix.hellaspath.map.features.UserSelectedPointResult;
import com.misanix.hellaspath.map.features.UserSelectedPointView;
import com.misanix.hellaspath.map.features.WaypointCreateDialog;
import com.misanix.hellaspath.map.features.WptPhotoBrowserActivity;
import com.misanix.hellaspath.maps.BrowseMapsActivity;
import com.misanix.hellaspath.model.DownloadRequest;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MapPOI;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.preferences.MapControlPreferences;
import com.misanix.hellaspath.preferences.MapDisplayPreferences;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.routes.RouteDetailsFragment;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.routes.SelectMountainFragment;
import com.misanix.hellaspath.routing.BRouterEngine;
import com.misanix.hellaspath.routing.TrackEditorFragment;
import com.misanix.hellaspath.search.SearchFragment;
import com.misanix.hellaspath.search.SearchResult;
import com.misanix.hellaspath.services.DownloadUpdatesWorker;
import com.misanix.hellaspath.settings.SettingsActivity;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.storage.MapPOIDatabase;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.storage.TrackExportDialog;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UpdatesManager;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.AssetDownloadManager;
import com.misanix.hellaspath.utils.AudioRecordingHelper;
import com.misanix.hellaspath.utils.CameraHelper;
import com.misanix.hellaspath.utils.Compass;
import com.misanix.hellaspath.utils.ConnectionLiveData;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;
import com.misanix.hellaspath.utils.PermissionsHelper;
import com.misanix.hellaspath.utils.PhotoGalleryHelper;
import com.misanix.hellaspath.utils.Units;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class MapActivity extends BaseActivity {

    protected static final String TAG = "MapActivity";
    /**
     * The location request code is a byte, while the camera and audio codes are ints.
     * onRequestPermissionsResult compares all three to route each result to the PermissionsHelper
     * that made the request.
     */
    protected static final byte REQUEST_PERMISSION_LOCATION = 2;
    protected static final int REQUEST_PERMISSION_CAMERA = 3;
    protected static final int REQUEST_PERMISSION_AUDIO = 4;

    /**
     * These keys are compared against changed keys in prefsListener. The dashboard key is a
     * prefix, so any key that starts with it makes the panels lay out again.
     */
    private static final String KEY_MAP_CENTER_OVERLAY_VISIBILITY = "prefs.map.display.map_center";
    private static final String KEY_DISPLAY_START_END_MARKERS = "pref.map.display.routes.create.add_start_end";
    private static final String KEY_DISPLAY_USER_SCALE = "pref.display.map.offline.scale";
    private static final String KEY_DISPLAY_FULLSCREEN = "pref.display.map.full_screen";
    private static final String KEY_DASHBOARD_MODES = "pref.nav.dashboard.modes.";
    private static final int REQUEST_UPLOAD_TRACK = 20;
    /**
     * A preference string set holding the live-location topics being followed. onResume connects
     * the public listener only when this set is non-empty. followTopic and onStopFollowing copy
     * the set before editing it, because SharedPreferences sets must not be changed in place.
     */
    public static final String KEY_FOLLOW_TOPICS = "follow_topics";
    /**
     * Bundle key for controlsVisible. onCreate reads it after the preference value, so a saved
     * instance state overrides the stored preference.
     */
    private static final String KEY_CONTROLS_VISIBLE = "controls-visibility";
    /**
     * The Later button sets this to true, and from then on queryDownloadDatabase stops offering
     * the route database download.
     */
    private static final String KEY_POSTPONE_DATABASE_DOWNLOAD = "download_postponed";
    /**
     * Preference holding the route database's download URL.
     */
    public static final String KEY_DATABASE_URL = "pref.database.url";

    /**
     * Visual states shared by setCenterMapButtonState and setRecordingButtonState. The recording
     * button handles only ON and OFF.
     */
    public static final int BUTTON_STATE_ON = 0;     // map center feature is on
    public static final int BUTTON_STATE_OFF = 1;    // map center feature is off
    public static final int BUTTON_STATE_WAITING = 2; // map center feature is on but current location is not available
    private TrackWaypointFeatureView trackWaypointFeatureView;

    /**
     * Assigned in setupMapView during createView. Several lifecycle methods still check it for
     * null before use.
     */
    public MainMapView mapView;

    private AppCompatImageView mapRotationBtn;
    private AppCompatImageView mapSearchBtn;
    private AppCompatImageView radiusRulerBtn;

    private PhotoGalleryHelper galleryHelper;

    private FloatingActionButton showLayersBtn;
    private FloatingActionButton trackingBtn;
    private FloatingActionButton recordingActionsBtn;
    private FloatingActionButton showMenuBtn;

    private FloatingActionButton arButton;
    private FloatingActionButton addFeatureBtn;
    private RecordingViewModel recordingViewModel;

    protected AppPreferences appPrefs;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private LocationViewModel locationViewModel;

    private LocationTracker locationTracker;
    /**
     * True from a granted permission request until stopLocationTracker runs. It stops
     * startLocationTracker from requesting permission or starting updates a second time.
     */
    private boolean isTrackingLocation = false;
    /**
     * True while the map stays north-up; false while the compass listener rotates the map by the
     * device heading. The value is loaded from and saved to the map display preferences.
     */
    private boolean mapRotationNorthUp = true;

    private NavigationView navigationPanel;
    private NavigationStatsSheet navigationStats;

    ImageButton zoomIn;
    ImageButton zoomOut;

    /**
     * Holds exactly three widgets, filled from panel_1, panel_2 and panel_3 in createView. The
     * many loops over indexes 0 to 2 depend on that count.
     */
    private DashboardWidget[] panels = new DashboardWidget[3];

    /**
     * Tracks whether nav_controls is shown. It is also stored in the controls visibility
     * preference and in the saved instance state.
     */
    boolean controlsVisible = true;

    /**
     * Latest recording stats from RecordingViewModel. updateRecordingStats does nothing until the
     * first non-null stats arrive.
     */
    TrackLogFilter.Stats currentStats = null;
    Compass compass = null;
    /**
     * The feature view on screen, or null. Only showCurrentFeatureView sets it, and only
     * hideCurrentFeatureView clears it.
     */
    public IFeatureView currentFeature = null;

    /**
     * Set after one denied location request and never reset in this class. From then on
     * startLocationTracker stops asking until the activity is recreated.
     */
    private boolean locationPermissionsDenied = false;

    private CameraHelper cameraHelper;
    private AudioRecordingHelper audioRecordingHelper;
    private PermissionsHelper cameraPermissions, recordingPermissions;
    private FeatureChooserView featureChooserView;
    /**
     * The last result sent toward a feature view. hideCurrentFeatureView leaves it unchanged; only
     * an empty query result list sets it back to null.
     */
    private SpatialQueryResult currentResult;
    private RouteWaypointFeatureView routeWaypointFeatureView;
    private LocationFeatureView locationFeatureView;
    private UserSelectedPointView userSelectedPointView;
    private TrackFeatureView trackFeatureView;
    private RouteFeatureView routeFeatureView;
    private UserFeatureView userFeatureView;
    private KmlFeatureView kmlFeatureView;

    private PublicLocationListener publicLocationListener;

    PermissionsHelper locationPermissions;

    /**
     * The spatial query model. onQueryLocation loads it, the waypoint creators push results into
     * it, and its data observer in onCreate shows the matching view.
     */
    SpatialQueryViewModel model;

    RouteDisplayManager rdMgr;

    boolean doubleBackToExitPressedOnce = false;

    /**
     * A single Gson instance for the JSON kept in preferences and fragment results. It holds
     * navigation targets as GeoPoint and routes as Navigator.NavigationData.
     */
    Gson gson = new Gson();

    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the activity is started. It is launched when location settings need the user to act.
     * If the user accepts, updates start; otherwise a toast says GPS is needed.
     */
    private final ActivityResultLauncher<IntentSenderRequest> resolutionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK)
                                locationTracker.startLocationUpdates();
                            else
                                Toast.makeText(MapActivity.this, "GPS is required for this app", Toast.LENGTH_SHORT).show();
                        }
                    });
    private UserPOIDatabase poiDatabase;

    /**
     * Passes LocationTracker callbacks into the activity. It is registered in onResume and
     * unregistered in onPause, so it only gets events while the screen is in the foreground.
     */
    LocationTracker.Listener locationListener = new LocationTracker.Listener() {

        @Override
        public void onStopTracking() {
            // Setting the location to null removes the position marker when tracking stops.
            if (mapView != null) {

                mapView.locationOverlay.setLocation(null);
            }
        }

        @Override
        public void onLocationChanged(@NonNull Location location) {

            // New fixes go only to the view model; its LiveData observer in onCreate updates the
            // panels and the center button. Fixes that arrive before the map view exists are
            // dropped.
            if (location != null) {
                if (mapView != null) {
                    locationViewModel.updateLocation(location);
                }
            }
        }

        @Override
        public void onStartTracking() {
        }

        @Override
        public void onSatelliteStatus(SatellitesInfo info) {
            locationViewModel.setSatellitesInfo(info);

            // Writes the satellite count as used/total into value id 14 of each of the three
            // panels. For example, 7 satellites used out of 12 in view gives 7/12.
            for( int i=0; i<3; i++ )
                panels[i].setPanelValue(14, String.format(Locale.ROOT, "%d/%d", info.used, info.total));
        }

        @Override
        public void onLocationUnavailable() {
            Toast.makeText(MapActivity.this, R.string.enable_gps_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResolutionRequired(ResolvableApiException e) {
            // Wraps the exception's resolution in an IntentSenderRequest so the result of the
            // settings dialog comes back to resolutionLauncher.
            IntentSenderRequest intentSenderRequest =
                    new IntentSenderRequest.Builder(e.getResolution()).build();
            resolutionLauncher.launch(intentSenderRequest);
        }
    };
    /**
     * The default shared preferences. onCreate sets this before any listener or view reads it.
     */
    protected SharedPreferences prefs;

    ConnectionLiveData networkConnection;

    TrackLogDatabase trackLogDatabase;

    /**
     * Sends each permission result to the helper that made the request, so that helper's onGranted
     * or onDenied callback runs. Codes other than these three are handled only by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            cameraPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == REQUEST_PERMISSION_AUDIO) {
            recordingPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps a query result to the feature view that can show it by testing its concrete class in
     * order. Track waypoints and track-log waypoints share one view, and a MultiFeaturesResult
     * gets the chooser. Any other type returns null, which showCurrentFeatureView treats as
     * nothing to show. All of these views stay null until createView looks them up.
     */
    IFeatureView getFeatureView(SpatialQueryResult result) {
        if (result instanceof MapPOIResult)
            return mapFeatureView;
        if (result instanceof UserPOIResult)
            return userPOIFeatureView;
        if (result instanceof TrackWaypointResult)
            return trackWaypointFeatureView;
        if (result instanceof TrackLogWaypointResult)
            return trackWaypointFeatureView;
        if (result instanceof RouteWaypointResult)
            return routeWaypointFeatureView;
        if (result instanceof CurrentLocationResult)
            return locationFeatureView;
        if (result instanceof UserSelectedPointResult)
            return userSelectedPointView;
        if (result instanceof NearestTrackResult)
            return trackFeatureView;
        if (result instanceof NearestRouteResult)
            return routeFeatureView;
        if (result instanceof UserQueryResult)
            return userFeatureView;
        if (result instanceof MultiFeaturesResult)
            return featureChooserView;
        if (result instanceof KmlFeatureResult)
            return kmlFeatureView;
        return null;


    }

    private MapFeatureView mapFeatureView;
    private UserPOIFeatureView userPOIFeatureView;

    /**
     * Switches the visible feature panel. The old panel is hidden first so only one view is ever
     * open. GPS centering is then stopped so the map does not follow the position away from the
     * selected feature.
     */
    public void showCurrentFeatureView(SpatialQueryResult result) {
        IFeatureView view = getFeatureView(result);
        if (view == null) return;

        hideCurrentFeatureView();

        currentResult = result;
        stopMapCenter();

        currentFeature = view;
        view.show(result);
    }

    /**
     * Does nothing when no view is open, so callers can call it without checking first.
     * currentResult is left unchanged.
     */
    public void hideCurrentFeatureView() {
        if (currentFeature == null) return;

        currentFeature.hide();
        currentFeature = null;
    }

    public void onQueryResultClicked(SpatialQueryResult result) {

        showCurrentFeatureView(result);
    }

    /**
     * Shows the button overlay, stores the choice and brings back the navigation panels if a guide
     * service is active. With auto-hide on, a hide is posted for ten seconds later. Nothing
     * cancels that hide, so it runs even if the controls were toggled in the meantime.
     */
    void showNavControls() {
        View navControls = findViewById(R.id.nav_controls);

        navControls.setVisibility(View.VISIBLE);
        controlsVisible = true;

        prefs.edit().putBoolean("pref.map.nav.controls.visibility", true).apply();

        showNavigationPanels();

        boolean autohide = prefs.getBoolean("pref.map.nav.autohide_controls", false);

        if (autohide) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNavControls(true);
                }
            }, 10000);


        }
    }


    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps the controls' space. The navigation
     * panels are hidden along with the controls.
     */
    void hideNavControls(boolean animated) {
        View navControls = findViewById(R.id.nav_controls);


        navControls.setVisibility(View.INVISIBLE);
        prefs.edit().putBoolean("pref.map.nav.controls.visibility", false).apply();

        hideNavigationPanels();

        controlsVisible = false;
    }

    /**
     * Starts a spatial query around a tapped point; below zoom 12 it clears the model instead. The
     * radius is the ground size of 20 pixels: 2π×6378137 m × cos(latitude) / (2^zoom × 256) × 20.
     * At zoom 15 on the equator, 40,075,017 / 8,388,608 ≈ 4.78 m per pixel, so about 96 m. At
     * latitude 38° it is about 75 m.
     */
    public void onQueryLocation(GeoPoint center, byte zoomLevel) {



        if (zoomLevel < 12) {
            model.clearData();
            return;
        }

        double radius = 2.0d * Math.PI * 6378137.0f * Math.cos(center.getLatitude()*Math.PI/180.0) / (Math.pow(2, zoomLevel) * 256.0f) * 20.0f;

        // The current location is sent without the map-center fallback, so it is null when there
        // is no fix. The call also starts the tracker if needed.
        model.loadData(new SpatialQueryParams(center, radius, getCurrentLocation(false)));
    }

    /**
     * Rotates the button only for a non-zero angle while the controls are visible. Callers that
     * reset the map to north set the button rotation to 0 themselves.
     */
    private void updateRotationButton() {
        float mapAngle = mapView.mapOrientation;

        if (mapAngle != 0 && controlsVisible) {
            mapRotationBtn.setRotation(mapAngle);
            mapRotationBtn.setAlpha(1.0f);
        }
    }

    /**
     * Connects the map gestures and the compass, search, ruler and zoom buttons. The tap and
     * long-press listeners turn screen pixels into a GeoPoint through the current projection. Both
     * do nothing while the track editor fragment is open.
     */
    protected void setupMapView() {

        mapView = findViewById(R.id.mapView);

        mapView.setSingleTapListener(new DroidMapView.OnSingleTapListener() {
            @Override
            public boolean onSingleTap(MotionEvent e) {

                TrackEditorFragment editor = getTrackEditor();

                Point dispPoint = new Point((int)e.getX(), (int)e.getY());
                Projection projection = mapView.getProjection();
                // The zoom level is truncated to a byte for onQueryLocation's threshold and
                // radius; for example, 14.7 becomes 14.
                byte zoomLevel = (byte)projection.getZoomLevel();
                GeoPoint center = (GeoPoint) projection.fromPixels(dispPoint.x, dispPoint.y);

                if(editor == null) {
                    onQueryLocation(center, zoomLevel);

                }

                return true;
            }
        });

        mapView.setDoubleTapListener(new DroidMapView.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // display or hide navigation controls
                TrackEditorFragment editor = getTrackEditor();
                if(editor == null) {
                    if (controlsVisible)
                        hideNavControls(true);
                    else showNavControls();
                }

                return true;
            }
        });

        mapView.setScrollListener(new DroidMapView.OnScrollListener() {
            @Override
            public void onMapScroll() {
                // Keeps every panel's map-center value in step while scrolling. Depending on a
                // preference, scrolling either cancels GPS centering or only postpones it.
                for(int i=0; i<3; i++) {
                    panels[i].updateMapCenter(mapView.getCenter());
                }
                // stop map center
                if( appPrefs.mapControl.isCancelMapCenterOnScroll() )
                    stopMapCenter();
                else mapView.postponeMapCenter();
            }
        });

        mapView.setRotationChangedListener(new DroidMapView.OnRotationChangedListener() {
            @Override
            public void onRotationChanged(float angle) {
                updateRotationButton();
            }
        });

        mapView.setLongPressListener(new DroidMapView.OnLongPressListener() {
            @Override
            public boolean onLongPress(MotionEvent e) {


                TrackEditorFragment editor = getTrackEditor();

                Point dispPoint = new Point((int)e.getX(), (int)e.getY());
                Projection projection = mapView.getProjection();
                byte zoomLevel = (byte)projection.getZoomLevel();
                GeoPoint center = (GeoPoint) projection.fromPixels(dispPoint.x, dispPoint.y);

                if(editor == null) {

                    // A long press marks any point. Its altitude comes from AltitudeProvider
                    // sampling, not from GPS, and the result is shown directly without going
                    // through the query model.
                    Double altitude = AltitudeProvider.getInstance().sample(center.getLatitude(), center.getLongitude());
                    currentResult = new UserSelectedPointResult(center, altitude);
                    showCurrentFeatureView(currentResult);

                }


                return true;
            }
        });

        mapRotationBtn = findViewById(R.id.map_rotation);

        mapRotationNorthUp = appPrefs.mapDisplay.isMapRotationNorthUp();

        radiusRulerBtn = findViewById(R.id.radius_ruler);
        // The ruler button exists only when the tool is enabled in settings. Its tint separately
        // shows whether the ruler is visible right now (see updateRadiusRulerButton).
        if (appPrefs.mapDisplay.isRadiusRulerToolEnabled())
            radiusRulerBtn.setVisibility(View.VISIBLE);
        else radiusRulerBtn.setVisibility(View.GONE);
        updateRadiusRulerButton();
        radiusRulerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Flips the stored visibility and applies it to the overlay, then saves it, so the
                // display and the preference stay in step.
                boolean visible = !appPrefs.mapDisplay.isRadiusRulerToolVisible();

                mapView.radiusRulerOverlay.setEnabled(visible);
                mapView.invalidate();

                appPrefs.mapDisplay.setRadiusRulerToolVisible(visible);
                updateRadiusRulerButton();
            }
        });

        // The compass azimuth drives the ruler heading and, in compass mode, the map rotation.
        // start and stop are paired in onResume and onPause.
        compass = new Compass(getApplicationContext());
        compass.setListener(compassListener);

        if (mapRotationNorthUp)
            mapRotationBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_compass_north, null));
        else
            mapRotationBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_compass_direction, null));

        mapRotationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                float angle = mapView.mapOrientation;

                // There are three cases. In north-up mode with an unrotated map, the mode switches
                // to compass. In north-up mode with a rotated map, only the rotation is reset and
                // the mode stays north-up. In compass mode, the mode returns to north-up and the
                // rotation is reset. Only mode switches are saved and announced by toast.
                if (mapRotationNorthUp) {
                    // switch mode
                    if (angle == 0) {
                        // turn on
                        mapRotationBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_compass_direction, null));
                        mapRotationNorthUp = false;

                        Toast.makeText(MapActivity.this, R.string.map_orientation_compass, Toast.LENGTH_SHORT).show();
                        appPrefs.mapDisplay.setMapRotationNorthUp(mapRotationNorthUp);
                    } else {
                        // mapOrientation is assigned directly as well as through
                        // setMapOrientation, because updateRotationButton and the compass listener
                        // read the field.
                        mapView.mapOrientation = 0;
                        mapRotationBtn.setRotation(0);
                        mapView.setMapOrientation(0, true);
                    }
                } else {
                    // if on
                    mapRotationNorthUp = true;
                    mapView.mapOrientation = 0;
                    mapView.setMapOrientation(0, true);

                    mapRotationBtn.setRotation(0);
                    mapRotationBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_compass_north, null));
                    Toast.makeText(MapActivity.this, R.string.map_orientation_north, Toast.LENGTH_SHORT).show();
                    appPrefs.mapDisplay.setMapRotationNorthUp(mapRotationNorthUp);

                }


            }
        });

        mapSearchBtn = findViewById(R.id.map_search);

        mapSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search with no initial text.
                openSearch(null);
            }
        });

        // The saved map state is restored before the layers and overlays are built. onResume
        // restores it again and uses its box to re-center if needed.
        mapView.restoreMapState();
        mapView.createMapLayers();
        mapView.addOverlays(this);

        mapView.setMapCenterChangedListener(new DroidMapView.MapCenterChangedListener() {
            @Override
            public void onMapCenterChanged() {
                for (int i = 0; i < panels.length; i++)
                    panels[i].updateMapCenter(mapView.getMapCenter());
            }
        });

        zoomIn = findViewById(R.id.nav_zoom_in);
        zoomOut = findViewById(R.id.nav_zoom_out);

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoomIn();
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onZoomOut();
            }
        });
    }

    /**
     * No tint shows the ruler as on; a light gray tint shows it as off.
     */
    private void updateRadiusRulerButton() {
        if( appPrefs.mapDisplay.isRadiusRulerToolVisible() )
            ImageViewCompat.setImageTintList(radiusRulerBtn, null);
        else
            ImageViewCompat.setImageTintList(radiusRulerBtn, ColorStateList.valueOf(Color.LTGRAY));
    }

    /**
     * After zooming, each button turns off at its limit: zoomIn at the maximum zoom level and
     * zoomOut at the minimum. Both read the projection's zoom truncated to a byte.
     */
    public void onZoomIn() {
        mapView.getController().zoomIn();
        byte currentZoom = (byte) mapView.getProjection().getZoomLevel();
        zoomIn.setEnabled(currentZoom < mapView.getMaxZoomLevel());
        zoomOut.setEnabled(currentZoom > mapView.getMinZoomLevel());
    }

    /**
     * Works like onZoomIn, with the same rule for enabling the buttons.
     */
    public void onZoomOut() {
        mapView.getController().zoomOut();
        byte currentZoom = (byte) mapView.getProjection().getZoomLevel();
        zoomIn.setEnabled(currentZoom < mapView.getMaxZoomLevel());
        zoomOut.setEnabled(currentZoom > mapView.getMinZoomLevel());
    }

    /**
     * Returns the fragment in fragment_container only when it is the track editor. Gesture
     * handlers and onBackPressed use this to step aside while a track is being drawn.
     */
    private TrackEditorFragment getTrackEditor() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if( f instanceof TrackEditorFragment)
            return (TrackEditorFragment)f;

        return null;
    }

    /**
     * Inflates the layout, sets up the map, and looks up the buttons, feature views and panels. It
     * then registers every fragment result listener. onCreate calls it after the view models and
     * helpers exist, because its handlers and initial visibility use them and the services' static
     * state.
     */
    protected void createView() {

        setContentView(R.layout.activity_map);

        setupMapView();

        showMenuBtn = findViewById(R.id.nav_menu_fab);
        showLayersBtn = findViewById(R.id.nav_layers_fab);
        trackingBtn = findViewById(R.id.nav_tracking_fab);
        recordingActionsBtn = findViewById(R.id.nav_recording_fab);

        boolean recording_active = RecordingService.isRecordingActive();
        recordingActionsBtn.setVisibility(recording_active ? View.GONE : View.VISIBLE);

        navigationPanel = findViewById(R.id.nav_panel);

        boolean navigation_active = NavigationService.isNavigationActive() ;

        navigationPanel.setVisibility(navigation_active ? View.VISIBLE : View.GONE);

        navigationStats = findViewById(R.id.navigation_stats);

        // && binds tighter than ||, so the stats sheet shows for navigation of type 1, or whenever
        // track following is active on its own.
        navigationStats.setVisibility(navigation_active && NavigationService.getType() == 1 || FollowTrackService.isTrackingActive() ? View.VISIBLE : View.GONE);

        addFeatureBtn = findViewById(R.id.nav_feature_fab);

        showMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationMenu editNameDialogFragment = NavigationMenu.newInstance();
                editNameDialogFragment.show(getSupportFragmentManager(), "nm");
            }
        });

        showLayersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapLayersDialog layersDialog = new MapLayersDialog();
                layersDialog.show(getSupportFragmentManager(), "ml");
            }
        });

        trackingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view-model flag. The observer in onCreate then centers the map and
                // updates the button.
                locationViewModel.toggleMapCenter();
            }
        });

        addFeatureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddFeatureDialog().show(getSupportFragmentManager(), "af");
            }
        });

        recordingActionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRecordingActionsMenu();
            }
        });

        // The feature views are looked up once, here. getFeatureView returns these fields, so it
        // gives null before this point.
        featureChooserView = findViewById(R.id.feature_chooser_view);
        mapFeatureView = findViewById(R.id.map_feature_view);
        userPOIFeatureView = findViewById(R.id.user_poi_feature_view);
        trackWaypointFeatureView = findViewById(R.id.track_wpt_feature_view);
        routeWaypointFeatureView = findViewById(R.id.route_wpt_feature_view);
        locationFeatureView = findViewById(R.id.location_feature_view);
        userSelectedPointView = findViewById(R.id.user_selected_point_view);
        trackFeatureView = findViewById(R.id.track_feature_view);
        routeFeatureView = findViewById(R.id.route_feature_view);
        userFeatureView = findViewById(R.id.user_feature_view);
        kmlFeatureView = findViewById(R.id.kml_feature_view);

        // onCreate loaded controlsVisible from preferences or saved state before this line runs.
        if( !controlsVisible ) hideNavControls(true);

        // The panels get the last fix (no map-center fallback) and the map center, so they show
        // values before the first new fix.
        Location currentLocation = getCurrentLocation(false);
        panels[0] = findViewById(R.id.panel_1);
        panels[1] = findViewById(R.id.panel_2);
        panels[2] = findViewById(R.id.panel_3);

        updateLocationDisplay(currentLocation);

        for(int i=0; i<3; i++)
            panels[i].updateMapCenter(mapView.getMapCenter());

        FragmentManager manager = getSupportFragmentManager();

        // Each listener below handles one dialog's answer by request key. The bundle keys read
        // here must match the keys the dialogs put into their results.
        manager.setFragmentResultListener("send_message_request", this, (key, result) -> {
            long id = result.getLong("target_id");
            String message = result.getString("message");

            sendMessage(id, message);
        });

        // Picking a track in the list opens its details fragment.
        manager.setFragmentResultListener("track_list_fragment", this, (key, result) -> {
            showTrackDetails(result.getLong("id"));
        });

        manager.setFragmentResultListener("add_feature_request", this, (key, result) -> {

            String action = result.getString("action");
            // Adds a user POI at the current fix, or at the map center if there is none. Elevation
            // comes from GPS altitude when the fix has it; otherwise it is sampled. The map-center
            // fallback never has an altitude, so it always uses the sampled value.
            if( "add_poi".equals(action)) {
                Location currentLocation1 = getCurrentLocation(true);

                AltitudeProvider alt = AltitudeProvider.getInstance();

                Double elevation =  currentLocation1.hasAltitude() ? (Double) currentLocation1.getAltitude() : alt.sample(currentLocation1.getLatitude(), currentLocation1.getLongitude());

                AddUserPOIDialog.newInstance(new GeoPoint(currentLocation1.getLatitude(), currentLocation1.getLongitude()), elevation).show(getSupportFragmentManager(), null);
            }
            else if( "start_recording".equals(action)) {
                startRecording();
             } else if( "follow_user".equals(action)) {
                followTopic(result.getString("token_id"));
            } else if( "draw_track".equals(action)) {
                onOpenTrackEditor();
            }
            else if( "import_track".equals(action)) {
                chooseFile();
            }
        });

        // Play resumes a paused recording, or starts one when none is active. While a recording is
        // running and not paused, play does nothing. The photo and audio actions create a
        // track-log waypoint from the captured file.
        manager.setFragmentResultListener("recording_actions_request", this, (key, result) -> {

            String action = result.getString("action");
            if( "stop".equals(action) ) queryStopRecording();
            else if( "play".equals(action) ) {
                if( RecordingService.isRecordingActive() && RecordingService.isRecordingPaused() )
                    resumeRecording();
                else if( !RecordingService.isRecordingActive() )
                    startRecording();
            }
            else if( "pause".equals(action) ) pauseRecording();
            else if( "add_wpt".equals(action) ) {
                new WaypointCreateDialog().show(getSupportFragmentManager(), null);
            } else if( "add_photo".equals(action) ) {
                cameraHelper.takePhoto(file -> capturePhotoWayPoint(file));
            } else if( "add_audio".equals(action) ) {
                audioRecordingHelper.recordAudio(file -> addAudioWayPoint(new File(file)));
            }
        });

        manager.setFragmentResultListener("navigation_context_menu_request", this, (key, result) -> {

            // Any action other than navigating straight to the point opens the track editor routed
            // to that point.
            int action = result.getInt("action");
            GeoPoint coords = result.getParcelable("coords");
            String name = result.getString("name");

            if( action == NavigationContextMenu.ACTION_NAVIGATE_TO_POINT )
               navigateStraightToPoint(name, coords);
            else
                onOpenTrackEditorToPOI(coords);
        });

        // Main menu actions. Most open an activity or a dialog. The catalog and routes screens are
        // added to fragment_container on the back stack, so Back returns to the map.
        manager.setFragmentResultListener("navigation_menu_request", this, (key, result) -> {

            String action = result.getString("action");

           if( "downloads".equals(action) ) {
                DownloadsFragment downloads = new DownloadsFragment();
                downloads.show(getSupportFragmentManager(), null);
            }
            else if( "settings".equals(action)) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else if( "catalog".equals(action) ) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.add(R.id.fragment_container, CatalogFragment.class, null);
                transaction.addToBackStack(CatalogFragment.TAG);
                transaction.commit();
            } else if ( "maps".equals(action) ) {
                Intent intent = new Intent(this, BrowseMapsActivity.class);
                startActivity(intent);
            } else if ( "routes".equals(action) ) {
               SelectMountainFragment routes = new SelectMountainFragment();
               FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
               transaction.add(R.id.fragment_container, routes);
               transaction.addToBackStack(SelectMountainFragment.TAG);
               transaction.commitAllowingStateLoss();

           }
            else if ("about".equals(action)) {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
            } else if( "share".equals(action)) {

                // Sharing needs a signed-in profile. Without one, the login screen opens, and
                // loginActivityResultLauncher continues to ShareLocationActivity if the login
                // succeeds.
                AuthenticationManager authMgr = AuthenticationManager.getInstance(getApplicationContext());
                if( authMgr.getProfile() == null ) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    loginActivityResultLauncher.launch(intent);
                } else {
                    Intent intent = new Intent(MapActivity.this, ShareLocationActivity.class);
                    startActivity(intent);
                }



            }
        });


        // Marker style changes for POIs, tracks or waypoints; the id list always travels under the
        // tracks key. A missing style string gives a null style. The update is posted to the main
        // looper, then the map is redrawn, and for POIs and waypoints the matching feature view
        // gets the new icon.
        manager.setFragmentResultListener("poi_marker_style_request", this, (key, result) -> {

            int type = result.getInt("type");
            String json = result.getString("style");
            MarkerStyle style = json != null ? MarkerStyle.parseJson(json) : null;
            ArrayList<Long> pois = (ArrayList<Long>)result.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>)result.getSerializable("folders");


            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    // For POIs, the style applies to both the listed POIs and the listed folders;
                    // the other two types ignore folders.
                    if( type == POIMarkerStyleDialog.DATA_IS_POIS ) {
                        poiDatabase.updatePOIMarkerStyle(pois, style);
                        poiDatabase.updateFoldersMarkerStyle(folders, style);
                        mapView.invalidate();
                        userPOIFeatureView.updatePOIIcon(style);
                    }
                    else if( type == POIMarkerStyleDialog.DATA_IS_TRACKS ) {
                        trackLogDatabase.updateTracksMarkerStyle(pois, style) ;
                        updateTrackOverlay();
                    }
                    else {
                        trackLogDatabase.updateWaypointsStyle(pois, style);
                        mapView.invalidate();
                        trackWaypointFeatureView.updateIcon(style);
                    }

                }
            });

        });

        manager.setFragmentResultListener("wpt_create_request", this, (key, result) -> {

            createWaypoint(result.getString("name"), result.getString("desc"));

        });

        // Saves the new waypoint name and description, then refreshes the title only when a track
        // waypoint view is the current feature.
        manager.setFragmentResultListener("wpt_edit_request", this, (key, result) -> {

            String name = result.getString("name");
            String desc = result.getString("desc");
            long id = result.getLong("id");

            trackLogDatabase.updateWaypoint(id, name, desc);

            if( currentFeature != null && currentFeature instanceof TrackWaypointFeatureView)
                ((TrackWaypointFeatureView)currentFeature).updateTitle(name, desc);

            mapView.invalidate();
        });

        // Save stops the recording service first, then stores the active log with the given name,
        // folder and visibility. Any other action asks for confirmation before the log is thrown
        // away.
        manager.setFragmentResultListener("save_tracklog_request", this, (key, result) -> {
            String action = result.getString("action");

            if( "save".equals(action)) {
                String name = result.getString("name");
                long folder = result.getLong("folder");
                boolean visible = result.getBoolean("visible");

                stopRecording();


                trackLogDatabase.saveTrackLog(name, folder, visible, true);

                Toast.makeText(this, R.string.track_log_saved, Toast.LENGTH_SHORT).show();
            }
            else {
                queryCancelRecording();
            }

        });

        // Starts track or route following. The target coordinates arrive as a JSON string and Gson
        // parses them into a GeoPoint.
        manager.setFragmentResultListener("navigation_request", this, (key, result) -> {

            followTrack(result.getLong("id"), result.getInt("type"), result.getInt("target_type"), gson.fromJson(result.getString("target_coords"), GeoPoint.class));
        });

        // Applies a line style to the listed tracks on the main looper. The open track view is
        // restyled only when it is the current feature.
        manager.setFragmentResultListener("line_style_request", this, (key, result) -> {

            ArrayList<Long> tracks = (ArrayList<Long>)result.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>)result.getSerializable("folders");
            String json = result.getString("style");
            LineStyle style = json != null ? LineStyle.parseJson(json) : null;

            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    trackLogDatabase.updateTracksLineStyle(tracks, style) ;
                    updateTrackOverlay();
                    if( currentFeature == trackFeatureView)
                        trackFeatureView.updateLineStyle(style);
                }
            });
        });

        // Needs at least one track id. Only the first id, together with the format, path, media
        // and share flags, reaches TrackExportDialog.
        manager.setFragmentResultListener("export_request", this, (key, result) -> {

            ArrayList<Long> tracks = (ArrayList<Long>)result.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>)result.getSerializable("folders");
            int format = result.getInt("format");
            String path = result.getString("path");
            boolean embedImages = result.getBoolean("media");
            boolean mergeTracks = result.getBoolean("merge");
            boolean share = result.getBoolean("share");

            TrackExportDialog.newInstance(tracks.get(0), path, format, embedImages, share).show(getSupportFragmentManager(), null);
        });

        // Once the user confirms a GPX or OZI import, it runs in a progress dialog with the chosen
        // folder and name.
        manager.setFragmentResultListener("select_import_track_request", this, (key, result) -> {

            long folderId = result.getLong("folder");
            String name = result.getString("name");
            Uri uri = Uri.parse(result.getString("uri"));
            int fileFormat = result.getInt("type");
            boolean showProgress = result.getBoolean("show");

            ImportProgressDialog.newInstance(uri, fileFormat, name, folderId, showProgress).show(getSupportFragmentManager(), null);
        });

        // The KML version, which also carries whether to keep the file's folder structure and
        // styles.
        manager.setFragmentResultListener("select_import_kml_track_request", this, (key, result) -> {

            long folderId = result.getLong("folder");
            String name = result.getString("name");
            Uri uri = Uri.parse(result.getString("uri"));
            boolean retain_folders = result.getBoolean("retain_folders");
            boolean retain_style = result.getBoolean("retain_style");
            boolean showProgress = result.getBoolean("show");

            KmlImportProgressDialog.newInstance(uri, name, folderId, retain_folders,  showProgress, retain_style).show(getSupportFragmentManager(), null);
        });

        manager.setFragmentResultListener("import_progress_request", this, (key, result) -> {
            if( result.getInt("result") == 0 ) {

                BoundingBox bbox = result.getParcelable("bbox");
                long folderId = result.getLong("folder");

                if( bbox != null ) {
                    stopMapCenter();
                    mapView.centerMapOnBoundingBox(bbox, false);
                }
            }
            else {
                int code = result.getInt("code");
                Toast.makeText(getApplicationContext(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
            }
        });

        // Result 0 means success; if a bounding box is present, GPS centering stops and the map
        // moves to the imported data. A failure shows one message for ERROR and another for EMPTY;
        // any other code shows nothing.
        manager.setFragmentResultListener("import_progress_request", this, (key, result) -> {
            if( result.getInt("result") == 0 ) {

                BoundingBox bbox = result.getParcelable("bbox");
                long folderId = result.getLong("folder");

                if( bbox != null ) {
                    stopMapCenter();
                    mapView.centerMapOnBoundingBox(bbox, false);
                }
            }
            else {
                int code = result.getInt("code");
                if (code == ImportTracksModel.Result.ERROR)
                    Toast.makeText(getApplicationContext(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
                else if (code == ImportTracksModel.Result.EMPTY)
                    Toast.makeText(getApplicationContext(), R.string.no_tracks_found_msg, Toast.LENGTH_SHORT).show();
            }
        });


        // Stores a new user POI. Elevation is passed only when the dialog included one, and is
        // null otherwise. zoomToPOI then closes the fragments, shows the POI and centers on it.
        manager.setFragmentResultListener("add_user_poi", this, (key, result) -> {

            GeoPoint position = result.getParcelable("coords");
            String name = result.getString("name");
            String descr = result.getString("desc");
            long folder = result.getLong("folder");

            Double elevation = result.containsKey("elevation") ? result.getDouble("elevation") : null;
            long id = poiDatabase.add(position, name, descr, elevation, folder);
            zoomToPOI(id);

        });

        // Renames a POI, updates the title when a POI view is open, and redraws the map.
        manager.setFragmentResultListener("rename_poi", this, (key, result) -> {

            long id = result.getLong("id");
            String title = result.getString("name");
            String subtitle = result.getString("desc");
            poiDatabase.updatePOI(id, title, subtitle);

            if( currentFeature instanceof UserPOIFeatureView)
                ((UserPOIFeatureView)currentFeature).updatePOITitle(title, subtitle);

            mapView.invalidate();
        });
    }

    /**
     * The details fragment is added over the map on the back stack, so Back removes it.
     */
    public void showTrackDetails(long id) {

        TrackDetailsFragment sendMessage = TrackDetailsFragment.newInstance(id);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, sendMessage);
        transaction.addToBackStack("track_details");
        transaction.commit();
    }

    /**
     * Creates a track-log waypoint at the current fix, or at the map center when there is no fix.
     * A missing altitude becomes 0.0. The time is the fix time, or the current time for the
     * map-center fallback. The map centers on the waypoint, and the result goes to the query model
     * rather than straight to a view.
     */
    public void createWaypoint(String title, String comments) {

        Location currentLocation1 = getCurrentLocation(true);

        double lat = currentLocation1.getLatitude();
        double lon = currentLocation1.getLongitude();
        long t = currentLocation1.getTime();
        double altitude = currentLocation1.hasAltitude() ? currentLocation1.getAltitude() : 0.0;

        long id = trackLogDatabase.addWayPoint(lat, lon, altitude, t, title, comments, null);
        WayPoint waypoint = trackLogDatabase.getWaypoint(id);

        mapView.setMapCenter(lat, lon);

        TrackLogWaypointResult result = new TrackLogWaypointResult(waypoint);

        model.setResults(result);
    }

    /**
     * Removes one topic from the followed set, then finishes and restarts the activity, so what
     * onCreate and onResume set up is rebuilt for the topics that remain.
     */
    public void onStopFollowing(String topic) {
        // The stored set is copied before editing, because SharedPreferences sets must not be
        // changed in place.
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_FOLLOW_TOPICS, new HashSet<String>()));
        topics.remove(topic);
        prefs.edit().putStringSet(KEY_FOLLOW_TOPICS, topics).apply();

        finish();
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        // refresh activity
    }

    private void showRecordingActionsMenu() {
        new RecordingActionsMenu().show(getSupportFragmentManager(), null);
    }

    /**
     * Re-enables the button, then colors it. ON uses the active color. OFF is white with black.
     * WAITING is red, meaning centering is wanted but there is no location yet.
     */
    public void setCenterMapButtonState(int state) {
        trackingBtn.setEnabled(true);
        switch (state) {
            case BUTTON_STATE_ON:  // if map center is on
                trackingBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_active)));
                trackingBtn.setColorFilter(Color.WHITE);
                break;
            case BUTTON_STATE_OFF:
                trackingBtn.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                trackingBtn.setColorFilter(Color.BLACK);
                break;
            case BUTTON_STATE_WAITING:
                trackingBtn.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                trackingBtn.setColorFilter(Color.WHITE);
                break;
        }
    }

    /**
     * Recording has only two looks: running in the active color, and paused in white.
     */
    public void setRecordingButtonState(int state ) {
        recordingActionsBtn.setEnabled(true);
        switch (state) {
            case BUTTON_STATE_ON:  // recording is running
                recordingActionsBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_active)));
                recordingActionsBtn.setColorFilter(Color.WHITE);
                break;
            case BUTTON_STATE_OFF:
                recordingActionsBtn.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                recordingActionsBtn.setColorFilter(Color.BLACK);
                break;

        }
    }

    /**
     * The button shows only while a recording exists; its color tells running from paused.
     */
    public void updateRecordingButton() {
        if( RecordingService.isRecordingActive()) {
            recordingActionsBtn.setVisibility(View.VISIBLE);

            if( !RecordingService.isRecordingPaused() )
                setRecordingButtonState(BUTTON_STATE_ON);
            else setRecordingButtonState(BUTTON_STATE_OFF);
        }  else recordingActionsBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the badge icon when live-location broadcasting is on or when any asset or map update
     * is pending. It asks UpdatesManager each time; it runs from onResume and when a broadcasting
     * preference changes.
     */
    void updateMenuButton() {

        boolean service_on = PublicLocationBroadcastingService.isActive() || GroupLocationBroadcastingService.isActive();
        UpdatesManager updates = UpdatesManager.getInstance(getApplicationContext());

        Set<String> assetUpdates = updates.checkAssetsUpdates();
        Set<String> mapUpdates = updates.checkMapUpdates();

        if( service_on || !assetUpdates.isEmpty() || !mapUpdates.isEmpty() )
            showMenuBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_menu_updates));
        else showMenuBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_menu));

    }

    /**
     * A null location leaves the panels as they are.
     */
    public void updateLocationDisplay(Location location) {
        if (location != null) {
            for(int i=0; i<3; i++)
                panels[i].updateLocation(location);
        }
    }

    public void updateRecordingStats() {
        if (currentStats == null) return;

        for(int i=0; i<3; i++)
            panels[i].update(currentStats);
    }

    /**
     * Reading the location also starts the tracker if needed, which can show a permission prompt.
     * The value returned is the view model's last fix and can be null.
     */
    public Location getCurrentLocation() {
        startLocationTracker();
        return locationViewModel.getCurrentLocation();
    }

    public GeoPoint getCurrentLocationLatLong() {

        Location loc = getCurrentLocation();

        if( loc == null ) return null;

        return new GeoPoint(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * ON needs both the flag and a fix; with the flag but no fix, the button shows WAITING.
     * Calling getCurrentLocation here can start the tracker.
     */
    void updateCenterMapButtonState() {
        Boolean centerMap = locationViewModel.getCenterMapOnLocation().getValue();
        if (Boolean.TRUE.equals(centerMap)) {

            Location currentLocation = getCurrentLocation();
            if( currentLocation == null )
                setCenterMapButtonState(BUTTON_STATE_WAITING);
            else setCenterMapButtonState(BUTTON_STATE_ON);
        } else
            setCenterMapButtonState(BUTTON_STATE_OFF);
    }


    /**
     * With use_center true, a missing fix is replaced by a made-up Location at the map center. It
     * has provider map_center, the current wall-clock and elapsed-realtime times, and no altitude.
     * With use_center false, the result can be null.
     */
    public Location getCurrentLocation(boolean use_center) {
        Location currentLocation = getCurrentLocation();
        if( currentLocation != null ) return currentLocation;

        if( use_center ) {
            GeoPoint center = mapView.getCenter();

            Location loc = new Location("map_center");
            loc.setLongitude(center.getLongitude());
            loc.setLatitude(center.getLatitude());
            loc.setTime(System.currentTimeMillis());
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

            return loc;
        }
        else return null;
    }
    /**
     * Does nothing when tracking is already on, or when permission was denied earlier in this
     * activity instance.
     */
    private void startLocationTracker() {
        if (isTrackingLocation) return;

        if (locationPermissionsDenied) return;

        locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                isTrackingLocation = true;
                locationTracker.startLocationUpdates();
            }

            @Override
            public void onDenied() {
                Toast.makeText(MapActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
                locationPermissionsDenied = true;
            }
        });
    }

    /**
     * Called from onPause. Clearing the flag lets onResume start updates again.
     */
    private void stopLocationTracker() {
        locationTracker.stopLocationUpdates();
        isTrackingLocation = false;
    }

    /**
     * Turning the view-model flag off fires the center observer in onCreate, which updates the
     * button.
     */
    private void stopMapCenter() {
        locationViewModel.setCenterOnLocation(false);
    }

    // downloading assets is done in the background, so the download continues
    // even if the user leaves this screen

    void downloadUpdateAssets() {

        // Queues tagged work in WorkManager, which runs DownloadUpdatesWorker even after this
        // screen closes.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DownloadUpdatesWorker.class).addTag("download").build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work);
    }

    /**
     * Downloads updates when updates.json is missing or more than one whole day old.
     * TimeUnit.convert truncates, so 47 hours gives 1 day and no download, while 48 hours gives 2
     * days and starts one.
     */
    void queryUpdates() {

        File f = new File(Application.getDataFolder(getApplicationContext()), "updates.json");
        if( f.exists() ) {
            // check modification date if too old
            long diffInMillies = (new Date()).getTime() - f.lastModified();
            long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
            if( diff > 1 )
                downloadUpdateAssets();

        } else { // the file does not exist so we will update unconditionally
            downloadUpdateAssets();
        }
    }

    void startDatabaseDownload() {
        // Describes the route database download. The URL comes from the KEY_DATABASE_URL
        // preference, with a built-in default.
        DownloadRequest request = new DownloadRequest("database", getString(R.string.database),
                prefs.getString(KEY_DATABASE_URL, "https://app-server.example/hellaspath/data/hellaspath.sqlite"),
                "hellaspath.sqlite", "hellaspath.sqlite",
                null, false, 120000000L);

        DownloadAssetsService.startDownload(getApplicationContext(), request);
    }

    /**
     * Asks before stopping navigation; No just closes the dialog.
     */
    public void queryStopNavigation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.stop_navigation)
                .setMessage(R.string.stop_navigation_msg)
                .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NavigationService.stopNavigation(MapActivity.this);
                    }
                })
                .setNegativeButton(R.string.no_button, null);
        builder.create().show();
    }

    /**
     * Offers the route database download only when RouteDatabase has no instance, no database
     * download is running, and the user has not postponed it. It runs on every change to a
     * connected network.
     */
    void queryDownloadDatabase() {

        RouteDatabase routesDb = RouteDatabase.getInstance(getApplicationContext());
        AssetDownloadManager downloadManager = AssetDownloadManager.getInstance(getApplicationContext());

        // if database is not there
        if( routesDb == null && !downloadManager.isDownloadActive("database") &&
                !prefs.getBoolean(KEY_POSTPONE_DATABASE_DOWNLOAD, false)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            AlertDialog dialog = builder.setTitle(R.string.download_database)
                    .setMessage(R.string.download_database_msg)
                    .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The download runs in DownloadAssetsService, so the snackbar says it
                            // continues in the background.
                            startDatabaseDownload();
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), R.string.download_in_background, Snackbar.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean(KEY_POSTPONE_DATABASE_DOWNLOAD, true).apply();
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), R.string.download_postponed_msg, Snackbar.LENGTH_LONG).show();
                        }
                    })
                    .create();

            dialog.show();
        }



    }

    /**
     * The listener is registered before startLocationTracker so the first fix reaches the
     * activity. The map resumes, reloads its saved state, and re-centers if needed using the
     * state's box.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume()");

        boolean firstRun = prefs.getBoolean("firstrun", true);

        if (firstRun) {

            prefs.edit().putBoolean("firstrun", false).apply();

        }

        locationTracker.registerListener(locationListener);

        compass.start();

        startLocationTracker();

        if (mapView != null) {

            mapView.onResume();

            MapDisplayPreferences.MapState mapState = mapView.restoreMapState();

            // After each layout pass, the ruler and center overlays get the map's current center,
            // so they stay aligned after size changes.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapView.radiusRulerOverlay.setMapCenter(mapView.getCenter());
                    mapView.mapCenterOverlay.setMapCenter(mapView.getCenter());
                }
            });

            for (int i = 0; i < 3; i++)
                panels[i].updateMapCenter(mapView.getMapCenter());


            mapView.recenterIfNeeded(mapState.box);
        }
        updateRecordingButton();

        // Live locations of followed users are fetched only when at least one topic is saved.
        // onPause closes the listener again.
        if( !prefs.getStringSet(KEY_FOLLOW_TOPICS, new HashSet<String>()).isEmpty() )
            publicLocationListener.connect(publicLocationCallback);

        updateMenuButton();
    }

    /**
     * The recording, navigation and follow-track receivers are active only between onStart and
     * onStop, so broadcasts sent while stopped are missed. onResume rebuilds the recording button
     * from static state instead.
     */
    @Override
    public void onStart() {
        super.onStart();

        Application.registerReceiverCompat(this, recordingServiceReceiver, new IntentFilter("recording.broadcast") );
        Application.registerReceiverCompat(this, navigationReceiver, new IntentFilter(NavigationService.KEY_BROADCAST_ACTION) );
        Application.registerReceiverCompat(this, followTrackReceiver, new IntentFilter(FollowTrackService.KEY_BROADCAST_ACTION) );
    }

    /**
     * Stores controlsVisible so a recreated activity keeps the controls' state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        savedState.putBoolean(KEY_CONTROLS_VISIBLE, controlsVisible);

        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);


    }

    /**
     * Back goes, in this order: to the track editor's own exit, then to any back-stack fragment,
     * then to an open feature view. Only when none of these applies does a dialog confirm leaving
     * the app.
     */
    @Override
    public void onBackPressed() {

        TrackEditorFragment editor = getTrackEditor();
        if( editor != null) {
            editor.onExit();
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        if( currentFeature != null ) {
            hideCurrentFeatureView();
            return;
        }

        if (manager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        // if there is no back stack entry then confirm the exit
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.exit_app);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setPositiveButton(R.string.yes_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                // Calls the superclass directly so this override's checks do not run again.
                MapActivity.super.onBackPressed();
            }

        });

        alertDialogBuilder.setNegativeButton(R.string.no_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    // view live location of the following topic on the map
    void followTopic(@NonNull String topic) {

        // Remembers the topic so publicLocationCallback can center on it, and adds it to the
        // followed set. It then connects the listener and shows the waiting snackbar until a
        // location arrives.
        Log.i("Follow topic", "OK");
        last_follow_topic = topic;
        // save to preferences
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_FOLLOW_TOPICS, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(KEY_FOLLOW_TOPICS, topics).apply();
        publicLocationListener.connect(publicLocationCallback);

        View view = getWindow().getDecorView().findViewById(android.R.id.content);

        waitFollow.show();
    }

    /**
     * Accepts two forms of follow link: a web link to the expected host whose path starts with the
     * follow API prefix, or a link using the app's custom scheme whose host starts with follow. In
     * both, the topic is the last six characters of the path; a path ending /follow/ab12cd gives
     * ab12cd. Anything else returns false, and the caller then tries to import it.
     */
    boolean handleFollowIntent(Uri uri)  {
        String host = uri.getHost();
        String path = uri.getPath();
        String scheme = uri.getScheme();

        if( host != null && host.equals("app-server.example") && path != null && path.startsWith("/hellaspath/api/follow/") ) {
            String topic = StringUtils.right(path, 6);
            followTopic(topic);

            return true;
        }

        if( scheme != null && scheme.equals("hellaspath") && host != null && host.startsWith("follow") && path != null ) {
            String topic = StringUtils.right(path, 6);
            followTopic(topic);

            return true;
        }

        return false;
    }

    /**
     * Draws edge to edge under transparent status and navigation bars, with dark icons. On API 29
     * and later, the system's contrast scrim on the navigation bar is turned off.
     */
    void setupBars() {

        Window window = getWindow();

        // Make status bar fully transparent
        window.setStatusBarColor(Color.TRANSPARENT);

        // Make navigation bar fully transparent
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }


            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);



    }

    /**
     * Setup order: theme before super, then window and bars, preferences, view models with their
     * observers, the graphic factory, the preference listener, databases and helpers, createView
     * and panel layout, insets, intent handling, and finally service restarts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate builds the window decor.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        // Lets content draw under the system bars; the insets listener below then moves the
        // controls clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setupBars();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        appPrefs = AppPreferences.getInstance();

        publicLocationListener = new PublicLocationListener(getApplicationContext());

        locationViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(LocationViewModel.class);

        // Each fix refreshes all panels and recomputes the center button state.
        locationViewModel.getLocation().observe(this, location -> {
            if (location != null) {
                updateLocationDisplay(location);
                updateCenterMapButtonState();
            }
        });

        // When centering turns on, the map is centered on the current fix. In both cases the
        // button state is recomputed.
        locationViewModel.getCenterMapOnLocation().observe(this, enabled -> {
            if (enabled) {
                mapView.centerMap(getCurrentLocation());
            } else onStopMapCenter();
            updateCenterMapButtonState();
        });

        recordingViewModel = new ViewModelProvider(this).get(RecordingViewModel.class);
        // Stats update the panels and trigger a redraw of the recorded track; null values are
        // ignored.
        recordingViewModel.getStats().observe(this, stats -> {
            if (stats != null) {
                currentStats = stats;
                updateRecordingStats();
                mapView.invalidate();
            }
        });

        NavigationViewModel navModel = new ViewModelProvider(this).get(NavigationViewModel.class);
        // Measurements update the overlay's source point only for navigation type 0, the type for
        // which navigationReceiver reads a single target point.
        navModel.getMeasurements().observe(this, measurements -> {
            if (measurements != null)
                if( NavigationService.getType() == 0 )
                    mapView.navigationOverlay.setSource(measurements.srcCoords);
        });

        FollowTrackViewModel followTrackViewModel = new ViewModelProvider(this).get(FollowTrackViewModel.class);
        // Follow-track measurements feed the bottom stats sheet.
        followTrackViewModel.getMeasurements().observe(this, measurements -> {
            if (measurements != null)
                navigationStats.updateMeasurements(measurements);
        });

        MessagingService.NotificationMsg newMsg = MessagingService.NotificationMsg.getInstance();

        // A new incoming message only triggers a map redraw; the user value is not used.
        newMsg.getNewMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String user) {
                mapView.invalidate();
            }
        });

        // Mapsforge needs its AndroidGraphicFactory created before any map layer is built, so this
        // comes before createView.
        AndroidGraphicFactory.createInstance(this.getApplication());

        boolean autohide = prefs.getBoolean("pref.map.nav.autohide_controls", false);
        // The stored controls visibility. Saved instance state, read later in this method,
        // overrides it.
        controlsVisible = prefs.getBoolean("pref.map.nav.controls.visibility", true);

        // Kept in a field because SharedPreferences holds change listeners weakly. An anonymous
        // listener with no strong reference could be collected and stop firing.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Layer keys carry the layer name after the 16-character prefix; for example,
                // pref.map.layers.pois updates the pois layer.
                if (key.startsWith("pref.map.layers.")) {
                    // update visibility of corresponding layer
                    mapView.updateLayerVisibility(key.substring(16));
                    mapView.invalidate();
                }
                else if( key.equals("current-map")) {
                    // map file changed
                    mapView.createMapLayers();
                    // In case there is no selected map in the settings we just re-center the map
                    mapView.recenterIfNeeded(mapView.getBoundingBox());
                }
                else if( key.equals("pref.display.map.offline.theme") ) {
                    // display theme has changed
                    mapView.createMapLayers();
                } else if (key.equals("pref.map.display.hillshade")) {
                    mapView.createMapLayers();
                } else if( key.equals("pref.misc.downloads.storage") ) {
                    // storage location changed we must recreate the app
                    recreate();
                } else if( key.equals(KEY_DISPLAY_FULLSCREEN) ) {
                    // Fullscreen and user-scale changes also rebuild the whole activity.
                    recreate();
                } else if( key.equals(KEY_DISPLAY_USER_SCALE) ) {
                    recreate();
                } else if( key.equals("prefs.map.display.radius_ruler_tool") ) {

                    // The ruler setting controls both whether the button exists and whether the
                    // overlay is on.
                    boolean enabled = appPrefs.mapDisplay.isRadiusRulerToolEnabled();
                    radiusRulerBtn.setVisibility(enabled ? View.VISIBLE : View.GONE );
                    mapView.radiusRulerOverlay.setEnabled(enabled);
                    mapView.invalidate();
                } else if (key.equals(KEY_MAP_CENTER_OVERLAY_VISIBILITY) ) {
                    boolean display = prefs.getBoolean(key, false);
                    mapView.mapCenterOverlay.setEnabled( display );
                    mapView.invalidate();
                } else if (key.equals("broadcasting_public_active")) {
                    updateMenuButton();
                } else if (key.equals("broadcasting_groups_active") ) {
                    updateMenuButton();
                }
                else if( key.startsWith(KEY_DASHBOARD_MODES)) {
                    // Any dashboard mode, items-per-page or placement key lays the panels out
                    // again through updatePanelModes.
                    updatePanelModes();
                }
                else if( key.startsWith("pref.map.panels.items_per_page.")) {
                    updatePanelModes();
                } else if( key.startsWith("pref.map.panels.placement.")) {
                    updatePanelModes();
                }
            }
        };

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        rdMgr = new RouteDisplayManager(getApplicationContext());

        trackLogDatabase = TrackLogDatabase.getInstance(getApplicationContext());
        poiDatabase = UserPOIDatabase.getInstance(getApplicationContext());

        // Location asks for fine and coarse together. Each helper carries the request code that
        // onRequestPermissionsResult routes on, plus its rationale text.
        locationPermissions = new PermissionsHelper(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION, getString(R.string.permission_location_rationale));
        cameraPermissions = new PermissionsHelper(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA, getString(R.string.permission_camera_rationale));
        recordingPermissions = new PermissionsHelper(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_AUDIO, getString(R.string.permission_audio_rationale));

        // The camera and audio helpers get their permission helpers so they can request access
        // before capturing.
        cameraHelper = new CameraHelper(this, cameraPermissions);
        galleryHelper = new PhotoGalleryHelper(this);
        audioRecordingHelper = new AudioRecordingHelper(this, recordingPermissions);

        locationTracker = new LocationTracker(getApplicationContext());

        if (savedInstanceState != null) {
            controlsVisible = savedInstanceState.getBoolean(KEY_CONTROLS_VISIBLE);
        }

        // Each change to a connected state checks for update assets and offers the route database.
        networkConnection = new ConnectionLiveData(getApplicationContext());
        networkConnection.observe(this, new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(ConnectionLiveData.ConnectionModel connection) {
                if (connection.isConnected()) {
                    // check for updates and download
                    queryUpdates();
                    queryDownloadDatabase();
                }
            }
        });

        model = new ViewModelProvider(this).get(SpatialQueryViewModel.class);


        // Turns query results into the visible feature view. Several results open the chooser
        // through MultiFeaturesResult, one result opens its own view, and an empty list hides the
        // current view and clears currentResult. A null list is ignored.
        model.getData().observe(this, new Observer<List<SpatialQueryResult>>() {
            @Override
            public void onChanged(@Nullable List<SpatialQueryResult> items) {
                if (items != null) {
                    if (!items.isEmpty()) {
                        if( items.size() > 1 ) {
                            // display a list of features
                            currentResult = new MultiFeaturesResult(items);
                            showCurrentFeatureView(currentResult);
                        }
                        else {
                            currentResult = items.get(0);
                            showCurrentFeatureView(currentResult);
                        }
                    } else {
                        hideCurrentFeatureView();
                        currentResult = null;
                    }
                }
            }

        });

        // Keeps the display on while this window is visible, when the preference is set.
        Boolean screenOn = prefs.getBoolean("pref.map.nav.keep_screen_on", false);

        if( screenOn  )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // createView must come after the view models and helpers above, because its listeners and
        // initial state use them. updatePanelModes needs the panels that createView looks up.
        createView();
        updatePanelModes();

        View navControls = findViewById(R.id.nav_controls);


        // Places nav_controls between the system bars and any navigation panels. The bottom margin
        // is the stats sheet's top margin when that sheet shows, and the bar inset otherwise. The
        // top margin is the navigation panel's bottom margin when it shows, and the status bar
        // inset otherwise. Status icons turn light while the panel is visible.
        // showNavigationPanels and hideNavigationPanels request insets again to rerun this.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets paddings to the view.


            ViewGroup.MarginLayoutParams statsParams = (ViewGroup.MarginLayoutParams) navigationStats.getLayoutParams();
            ViewGroup.MarginLayoutParams navParams = (ViewGroup.MarginLayoutParams) navigationPanel.getLayoutParams();
            ViewGroup.MarginLayoutParams controls = (ViewGroup.MarginLayoutParams) navControls.getLayoutParams();

            controls.topMargin = insets.top;
            controls.leftMargin = insets.left;

            if( navigationStats.getVisibility() == View.VISIBLE )
                controls.bottomMargin = statsParams.topMargin;
            else controls.bottomMargin = insets.bottom;

            if( navigationPanel.getVisibility() == View.VISIBLE) {
                controls.topMargin = navParams.bottomMargin;

                Window window = getWindow();
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

                windowInsetsController.setAppearanceLightStatusBars(false);

            }
            else controls.topMargin = insets.top;
            controls.rightMargin = insets.right;

            navControls.setLayoutParams(controls);

            // The panels draw under the bars themselves and only pad their content.
            navigationPanel.setPadding(0, insets.top, 0, 0);
            navigationStats.setPadding(0, 0, 0, insets.bottom);

            // Return CONSUMED if you don't want the window insets to keep being passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });


        // Created after createView because it attaches to the map view. followTopic shows it and
        // publicLocationCallback dismisses it.
        waitFollow = Snackbar.make(mapView, R.string.waiting_for_location, Snackbar.LENGTH_INDEFINITE);
        waitFollow.setAction(R.string.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitFollow.dismiss();
            }
        });

        if( savedInstanceState == null ) { // handle url
            // Only a fresh launch handles the intent, so a rotation does not import the same file
            // or follow the same link twice.
            Intent intent = getIntent();

            // Check if the activity was opened with a specific action
            String action = intent.getAction();
            // View intents are tried as follow links first and imported otherwise. Send intents
            // carry the file in EXTRA_STREAM.
            if (Intent.ACTION_VIEW.equals(action)) {
                // Retrieve the Uri from the Intent

                Uri data = intent.getData();

                // Log the URL

                Log.i(TAG, data.toString());

                // Process the URL as needed
                if( !handleFollowIntent(data) )
                    importData(data);
            }
            else if( Intent.ACTION_SEND.equals(action) ) {
                Uri data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                importData(data);
            }
        }




        // Each service whose static flag says active, but which is not running, is restarted.
        // Recording restarts through startRecording, which checks the location permission first.
        if( RecordingService.isRecordingActive() && !Application.isServiceRunning(RecordingService.class) )
            startRecording();
        if( FollowTrackService.isTrackingActive() && !Application.isServiceRunning(FollowTrackService.class))
            FollowTrackService.restart(this);
        if( PublicLocationBroadcastingService.isActive() && !Application.isServiceRunning(PublicLocationBroadcastingService.class)) {
            PublicLocationBroadcastingService.restart(this);
        }

        if( GroupLocationBroadcastingService.isActive() && !Application.isServiceRunning(GroupLocationBroadcastingService.class)) {
            GroupLocationBroadcastingService.restart(this);
        }

        if( NavigationService.isNavigationActive() && !Application.isServiceRunning(NavigationService.class))
            NavigationService.restart(this);

    }

    /**
     * Shown while waiting for the first location of a followed topic. It stays null until onCreate
     * creates it.
     */
    Snackbar waitFollow = null;
    /**
     * The topic to center on when its first location arrives; it is cleared after that attempt.
     */
    String last_follow_topic = null;

    /**
     * Reconfigures each panel, then lays out the visible ones in two chains according to their
     * placement setting, looked up by resource entry name such as panel_1. The left chain starts
     * at the parent's left edge and continues RIGHT_OF the previous panel. The right chain starts
     * at the right edge and continues LEFT_OF. For example, panel_1 and panel_3 on the left with
     * panel_2 on the right puts panel_1 at the left edge, panel_3 to its right, and panel_2 at the
     * right edge.
     */
    private void updatePanelModes() {

        for(int i=0; i<3; i++)
            panels[i].reconfigure();

        List<DashboardWidget> startPanels = new ArrayList<>();
        List<DashboardWidget> endPanels = new ArrayList<>();

        DashboardWidget prev_start_panel = null;
        DashboardWidget prev_end_panel = null;

        for(DashboardWidget panel: panels) {

            if( panel.getVisibility() == View.GONE ) continue;

            String resourceName = getResources().getResourceEntryName(panel.getId());

            if( appPrefs.mapControl.getPanelPlacement(resourceName) == MapControlPreferences.PLACEMENT_RIGHT )
                endPanels.add(panel);
            else startPanels.add(panel);
        }

        for(DashboardWidget panel: startPanels) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();

            // All four placement rules are cleared first, because a panel moved to the other side
            // would otherwise keep its old anchor.
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.removeRule(RelativeLayout.LEFT_OF);

            if( prev_start_panel == null )
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else
                params.addRule(RelativeLayout.RIGHT_OF, prev_start_panel.getId());

            panel.setLayoutParams(params);

            prev_start_panel = panel;
        }

        for(DashboardWidget panel: endPanels) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();

            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.removeRule(RelativeLayout.LEFT_OF);

            if( prev_end_panel == null )
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            else
                params.addRule(RelativeLayout.LEFT_OF, prev_end_panel.getId());

            panel.setLayoutParams(params);

            prev_end_panel = panel;
        }

    }

    /**
     * After a successful login the share screen opens; a cancelled login does nothing.
     */
    ActivityResultLauncher<Intent> loginActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();

                    if( resultCode == Activity.RESULT_OK ) {
                        Intent intent = new Intent(MapActivity.this, ShareLocationActivity.class);
                        startActivity(intent);
                    }
                }
            });

    /**
     * Every azimuth sets the ruler heading. In compass mode the map rotates by the negative
     * azimuth; for example, facing 90° gives an orientation of -90°. The navigation panel receives
     * the raw azimuth in north-up mode and the negated value in compass mode.
     */
    Compass.Listener compassListener = new Compass.Listener() {

        @Override
        public void onNewAzimuth(float azimuth) {

            mapView.radiusRulerOverlay.setHeadingAngle(azimuth);

            float mapOrientation = azimuth;

            if( !mapRotationNorthUp ) {
                mapOrientation = -azimuth;
                mapView.setMapOrientation(-azimuth);
                mapView.mapOrientation = -azimuth;

                updateRotationButton();
            }

            if( NavigationService.isNavigationActive() )
                navigationPanel.updateAzimuth(mapOrientation, getCurrentLocation());
        }

        @Override
        public void onLowSensorAccuracy(boolean lowAccuracy) {

        }
    };

    /**
     * Works like createWaypoint but uses the photo marker style from a raw resource and stores the
     * file's absolute path. A null file does nothing.
     */
    void capturePhotoWayPoint(File photo)  {

        if( photo == null ) return;

        Location currentLocation1 = getCurrentLocation(true);

        double lat = currentLocation1.getLatitude();
        double lon = currentLocation1.getLongitude();
        long t = currentLocation1.getTime();
        double altitude = currentLocation1.hasAltitude() ? currentLocation1.getAltitude() : 0.0;

        long id = trackLogDatabase.addPhotoWayPoint(lat, lon, altitude, t,
                getString(R.string.photo), MarkerStyle.fromResource(getApplicationContext(), R.raw.photo_marker_style), photo.getAbsolutePath());

        WayPoint waypoint = trackLogDatabase.getWaypoint(id);

        mapView.setMapCenter(lat, lon);

        TrackLogWaypointResult result = new TrackLogWaypointResult(waypoint);

        model.setResults(result);
    }

    /**
     * The audio version of capturePhotoWayPoint, with the audio marker style. A null file does
     * nothing.
     */
    void addAudioWayPoint(File audio)  {

        if( audio == null ) return;

        Location currentLocation1 = getCurrentLocation(true);

        double lat = currentLocation1.getLatitude();
        double lon = currentLocation1.getLongitude();
        long t = currentLocation1.getTime();
        double altitude = currentLocation1.hasAltitude() ? currentLocation1.getAltitude() : 0.0;

        long id = trackLogDatabase.addAudioWayPoint(lat, lon, altitude, t,
                getString(R.string.audio), MarkerStyle.fromResource(getApplicationContext(), R.raw.audio_marker_style), audio.getAbsolutePath());

        WayPoint waypoint = trackLogDatabase.getWaypoint(id);

        mapView.setMapCenter(lat, lon);

        TrackLogWaypointResult result = new TrackLogWaypointResult(waypoint);

        model.setResults(result);
    }

    /**
     * The map state is saved before the map pauses so onResume can restore it. The tracker, the
     * location listener and the live-location connection all stop while the screen is in the
     * background.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");

        compass.stop();

        if (mapView != null) {
            mapView.saveMapState();
            mapView.onPause();

        }
        stopLocationTracker();
        locationTracker.unregisterListener();

        publicLocationListener.onDestroy();

        super.onPause();
    }

    /**
     * Receives the file picked in chooseFile and passes its URI to importData.
     */
    ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        importData(result.getData().getData());
                    }
                }
            });

    /**
     * Unregisters the three receivers. An exception from any call, for example when a receiver was
     * never registered, skips the calls after it and is ignored.
     */
    @Override
    public void onStop() {
        try {
            unregisterReceiver(recordingServiceReceiver);
            unregisterReceiver(navigationReceiver);
            unregisterReceiver(followTrackReceiver);
        } catch( Exception e ) {

        }

        super.onStop();
    }

    /**
     * Removing the compass listener drops the compass's reference to this activity's listener.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");

        if (mapView != null) {
            mapView.onDestroy();
        }

        compass.setListener(null);

        super.onDestroy();
    }

    /**
     * Only redraws the map, and does nothing before the map view exists.
     */
    public void updateTrackOverlay() {
        if( mapView != null )
            mapView.invalidate();
    }

    /**
     * Opens the export dialog for a single track, with no folders.
     */
    public void onExportTrack(long id) {

        ArrayList<Long> tracks = new ArrayList<>(Collections.singletonList(id));
        ArrayList<Long> folders = new ArrayList<>();

        ExportDialog exportDialog = ExportDialog.newInstance(tracks, folders);

        exportDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Stores each picked photo URI as a string on the POI, then the POI view reloads its photos.
     */
    public void onAddPhotoToPOI(long id) {

        galleryHelper.selectPhotos(photos -> {
            for(Uri uri: photos)
                poiDatabase.addPhoto(id, uri.toString());

            userPOIFeatureView.updatePhotos();
        });
    }

    /**
     * Stores the captured file's path on the POI. The photos reload only when a POI view is the
     * current feature.
     */
    public void onCapturePhotoToPOI(long id) {

        cameraHelper.takePhoto(file -> {

            poiDatabase.addPhoto(id, file.getAbsolutePath());

            if( currentFeature instanceof UserPOIFeatureView)
                ((UserPOIFeatureView)currentFeature).updatePhotos();
        });
    }

    /**
     * Stores the captured file on the waypoint and reloads the waypoint view's photos.
     */
    public void onCapturePhotoToWaypoint(long id) {

        cameraHelper.takePhoto(file -> {

            trackLogDatabase.addPhoto(id, null, null, file.getAbsolutePath());
            trackWaypointFeatureView.updatePhotos();
        });
    }

    /**
     * The old audio is deleted before the new file is added, so a POI keeps a single recording.
     */
    public void onAddAudioToPOI(long id) {

        audioRecordingHelper.recordAudio(file -> {

            poiDatabase.deleteAudio(id);
            poiDatabase.addAudio(id, file);

            userPOIFeatureView.updateAudio();
        });
    }

    /**
     * Removes the POI's audio and refreshes the POI view through updatePhotos.
     */
    public void onPOIAudioDelete(long id) {

        poiDatabase.deleteAudio(id);
        userPOIFeatureView.updatePhotos();
    }

    /**
     * Deletes one waypoint, redraws the map and closes its view.
     */
    public void onDeleteWayPoint(long id) {

        trackLogDatabase.deleteWaypoints(new ArrayList<>(Arrays.asList(id)));
        mapView.invalidate();
        hideCurrentFeatureView();
    }

    /**
     * Straight-line navigation needs location permission. Once it is granted, the overlay target
     * is set before the service starts.
     */
    void navigateStraightToPoint(String targetName, GeoPoint targetCoords) {


        locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                mapView.navigationOverlay.setTarget(targetCoords);
                NavigationService.startNavigation(MapActivity.this, targetName, targetCoords);
            }

            @Override
            public void onDenied() {
                Toast.makeText(MapActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void onAddPhotoToWaypoint(long id) {

        galleryHelper.selectPhotos(photos -> {
            for(Uri uri: photos)
                trackLogDatabase.addPhoto(id, null, null, uri.toString());

            trackWaypointFeatureView.updatePhotos();
        });
    }

    public void onAddAudioToWaypoint(long id) {

        audioRecordingHelper.recordAudio(file -> {

            trackLogDatabase.deleteAudio(id);
            trackLogDatabase.addAudio(id, file);

            trackWaypointFeatureView.updateAudio();
        });
    }

    /**
     * When the routing engine is installed, a menu offers either straight navigation or a drawn
     * route; otherwise navigation goes straight to the point.
     */
    public void onNavigateTo(GeoPoint position, String name) {

        hideCurrentFeatureView();

        if( BRouterEngine.isInstalled() ) {
            NavigationContextMenu menu = NavigationContextMenu.newInstance(position, name);
            menu.show(getSupportFragmentManager(), null);
        } else {
            navigateStraightToPoint(name, position);
        }

    }
    public void onCreatePOI(GeoPoint position, Double elevation)  {
        AddUserPOIDialog.newInstance(position, elevation).show(getSupportFragmentManager(), null);
    }

    /**
     * The photo browser can change a POI's photos; a returned result with an id makes the POI view
     * reload them.
     */
    private final ActivityResultLauncher<Intent> poiPhotoPreviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if( result.getResultCode() == Activity.RESULT_OK ) {
                Intent data = result.getData();
                if( data != null && data.hasExtra("id") ) {
                    userPOIFeatureView.updatePhotos();
                }
            }
        }
    });

    public void onPOIPhotoPreview(long id, int start) {
        Intent intent = new Intent(this, POIPhotoBrowserActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("start", start);
        poiPhotoPreviewLauncher.launch(intent);

    }

    /**
     * The waypoint version. It casts currentFeature, so it expects the waypoint view to still be
     * the current feature when the browser returns.
     */
    private final ActivityResultLauncher<Intent> wptPhotoPreviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if( result.getResultCode() == Activity.RESULT_OK ) {
                Intent data = result.getData();
                if( data != null && data.hasExtra("id") ) {
                    ((TrackWaypointFeatureView)currentFeature).updatePhotos();
                }
            }
        }
    });

    public void onWPTPhotoPreview(long id, int start) {
        Intent intent = new Intent(this, WptPhotoBrowserActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("start", start);
        wptPhotoPreviewLauncher.launch(intent);
    }


    /**
     * Adds route details over the map. commitAllowingStateLoss lets this run even after state was
     * saved, but the transaction is lost if the activity is then recreated.
     */
    public void onShowRouteDetails(long routeId) {

        RouteDetailsFragment routeDetails = RouteDetailsFragment.newInstance(routeId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, routeDetails);
        transaction.addToBackStack(RouteDetailsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the navigation dialog with type 0 for routes; onFollowTrack passes 1 for tracks.
     */
    public void onFollowRoute(long routeId, String name, GeoPoint endCoordinates) {

        NavigationDialog.newInstance(routeId, name, 0, endCoordinates).show(getSupportFragmentManager(), null);
        hideCurrentFeatureView();
    }

    public void onFollowTrack(long trackId, String name, GeoPoint endCoordinates) {

        NavigationDialog.newInstance(trackId, name, 1, endCoordinates).show(getSupportFragmentManager(), null);
        hideCurrentFeatureView();
    }
    /**
     * Opens the line style dialog for one track, starting from its current style.
     */
    public void onEditTrackLineStyle(long id) {
        LineStyle style = trackLogDatabase.getTrackLineStyle(id);

        ArrayList<Long> tracks = new ArrayList<>(Collections.singletonList(id));
        ArrayList<Long> folders = new ArrayList<>();

        LineStyleDialog styleDialog = LineStyleDialog.newInstance(tracks, folders, style, true);

        styleDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the marker style dialog in track mode for one track, with an empty folder list.
     */
    public void onEditTrackMarkerStyle(long id) {

        MarkerStyle style = trackLogDatabase.getTrackMarkerStyle(id);

        ArrayList<Long> tracks = new ArrayList<>(Collections.singletonList(id));

        POIMarkerStyleDialog markerDialog = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_TRACKS, tracks, new ArrayList<Long>(), style, false);

        markerDialog.show(getSupportFragmentManager(), null);
    }

    public void onEditWaypoint(long id) {
        EditWaypointDialog.newInstance(id).show(getSupportFragmentManager(), null);
    }

    public void onEditPOI(long id) {
        RenamePOIDialog dialog = RenamePOIDialog.newInstance(id);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The waypoint marker style uses the shorter newInstance overload, without a folder list.
     */
    public void onEditWaypointMarkerStyle(long id) {
        MarkerStyle style = trackLogDatabase.getWaypointMarkerStyle(id);

        ArrayList<Long> tracks = new ArrayList<>();
        tracks.add(id);

        POIMarkerStyleDialog markerDialog = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_WPTS, tracks, style, true);

        markerDialog.show(getSupportFragmentManager(), null);
    }

    public void onEditPOIMarkerStyle(long id) {
        MarkerStyle style = poiDatabase.getPOIMarkerStyle(id);

        ArrayList<Long> tracks = new ArrayList<>();
        tracks.add(id);

        POIMarkerStyleDialog markerDialog = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_POIS, tracks, style, true);

        markerDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Deletes one POI, redraws the map and closes its view.
     */
    public void onDeletePOI(long poiId) {
        poiDatabase.deletePOIs(new ArrayList<>(Arrays.asList(poiId)));
        mapView.invalidate();
        hideCurrentFeatureView();

    }

    public void onSharePOI(GeoPoint center, String name, String desc) {
        SharePOIDialog dialog = SharePOIDialog.newInstance(center, name, desc);
        dialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Shares the last fix as plain text through the system chooser; with no fix it does nothing.
     * Locale.ROOT keeps a decimal point in the coordinates, and each coordinate fills the format
     * twice.
     */
    public void onShareCurrentLocation()  {

        Location loc = getCurrentLocation();

        if( loc == null ) return;

        double lat = loc.getLatitude();
        double lon = loc.getLongitude();

        String message = String.format(Locale.ROOT, getResources().getString(R.string.my_location_format), lat, lon, lat, lon);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_location_via)));
    }

    /**
     * Hides one track, redraws the map and closes its view.
     */
    public void onHideTrack(long id) {

        trackLogDatabase.setTracksVisibility(Collections.singletonList(id), false, true);
        updateTrackOverlay();

        hideCurrentFeatureView();
    }

    ///
    /// recording callbacks
    ///


    private BroadcastReceiver recordingServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles these events. Started and resumed refresh the button; when not paused they
            // also announce recording and switch the panels to recording modes. Stopped and paused
            // refresh the button and switch those modes off.
            String policy = intent.getStringExtra("event");

            if (policy != null) {
                if (policy.equals("started") || policy.equals("resumed")) {
                    updateRecordingButton();

                    if( !RecordingService.isRecordingPaused() ) {
                        Toast.makeText(MapActivity.this, R.string.recording_is_active, Toast.LENGTH_SHORT).show();
                        for(int i=0; i<3; i++)
                            panels[i].showRecordingModes(true);
                    }
                } else if (policy.equals("stopped")) {
                    updateRecordingButton();
                    for(int i=0; i<3; i++)
                        panels[i].showRecordingModes(false);
                } else if (policy.equals("paused")) {
                    updateRecordingButton();
                    for( int i=0; i<3; i++)
                        panels[i].showRecordingModes(false);
                }
            }
        }
    };

    /**
     * Navigation start shows the panels and turns the overlay on. Type 0 reads a target point from
     * nav_target_coords; any other type reads a route from nav_route. Stop hides the panels, turns
     * the overlay off and redraws.
     */
    BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent == null) return;

            int event = intent.getIntExtra("event", -1);

            if (event == NavigationService.KEY_EVENT_STARTED ) {
                showNavigationPanels();
                mapView.navigationOverlay.setEnabled(true);

                if( NavigationService.getType() == 0 ) {
                    GeoPoint target = gson.fromJson(prefs.getString("nav_target_coords", null), GeoPoint.class);
                    mapView.navigationOverlay.setTarget(target);
                } else {
                    Navigator.NavigationData data = gson.fromJson(prefs.getString("nav_route", null), Navigator.NavigationData.class);
                    mapView.navigationOverlay.setRoute(data);
                }

            }
            else if( event == NavigationService.KEY_EVENT_STOPPED) {
                hideNavigationPanels();
                mapView.navigationOverlay.setEnabled(false);
                mapView.invalidate();
            }
        }
    };

    /**
     * Follow-track start reads its route from ft_nav_data; stop clears the panels and the overlay
     * as navigation stop does.
     */
    BroadcastReceiver followTrackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent == null) return;

            int event = intent.getIntExtra("event", -1);

            if (event == FollowTrackService.KEY_EVENT_STARTED ) {
                showNavigationPanels();
                mapView.navigationOverlay.setEnabled(true);

                Navigator.NavigationData data = gson.fromJson(prefs.getString("ft_nav_data", null), Navigator.NavigationData.class);
                mapView.navigationOverlay.setRoute(data);

            }
            else if( event == FollowTrackService.KEY_EVENT_STOPPED) {
                hideNavigationPanels();
                mapView.navigationOverlay.setEnabled(false);
                mapView.invalidate();
            }
        }
    };


    private void resumeRecording() {
        RecordingService.resume(this);

    }

    /**
     * Recording needs location permission; the service is started with the application context.
     */
    private void startRecording() {

        locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                RecordingService.start(getApplicationContext());
            }

            @Override
            public void onDenied() {
                Toast.makeText(MapActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pauseRecording() {
        RecordingService.pause(getApplicationContext());
    }

    private void stopRecording() {

        RecordingService.stop(getApplicationContext());
    }

    /**
     * Navigation shows the top panel, shows the stats sheet only for type 1, and uses light status
     * icons over the panel. Track following shows only the stats sheet. Both request new insets so
     * the controls' margins are recomputed.
     */
    private void showNavigationPanels() {

        if( NavigationService.isNavigationActive() ) {

            navigationPanel.setVisibility(View.VISIBLE);
            int type = NavigationService.getType();
            navigationStats.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

            Window window = getWindow();
            // set icon colors to white
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(false);

            ViewCompat.requestApplyInsets(window.getDecorView());

        } else if( FollowTrackService.isTrackingActive() ) {
            navigationStats.setVisibility(View.VISIBLE);
            ViewCompat.requestApplyInsets(getWindow().getDecorView());
        }

    }

    /**
     * Hides both panels, reruns the insets and switches back to dark status icons.
     */
    private void hideNavigationPanels() {
        navigationPanel.setVisibility(View.GONE);
        navigationStats.setVisibility(View.GONE);

        Window window = getWindow();
        // set icon colors to dark
        ViewCompat.requestApplyInsets(window.getDecorView());
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
    }

    /**
     * The save dialog lets the user choose between saving and discarding the active log.
     */
    private void queryStopRecording() {

        new SaveTrackLogDialog().show(getSupportFragmentManager(), null);
    }

    /**
     * Stops the service first, then deletes the active track log and redraws the map.
     */
    public void cancelRecording() {
        stopRecording();
        trackLogDatabase.deleteActive();
        mapView.invalidate();
    }

    private void queryCancelRecording() {

        // confirmation dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.active_log_delete_msg);
        alertDialogBuilder.setPositiveButton(R.string.yes_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelRecording();
                arg0.dismiss();
            }

        });

        alertDialogBuilder.setNegativeButton(R.string.no_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                arg0.dismiss();
            }

        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Hides the controls and stops GPS centering while a track is drawn, then adds the editor on
     * the back stack.
     */
    public void onOpenTrackEditor() {

        hideNavControls(false);
        stopMapCenter();

        TrackEditorFragment cr = new TrackEditorFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, cr);
        transaction.addToBackStack(TrackEditorFragment.TAG);
        transaction.commitAllowingStateLoss();
    }



    /**
     * Opens the editor routed from the current fix, or from the map center when there is no fix,
     * to the given point. It zooms to fit both points, passing 128 dp converted to pixels.
     */
    public void onOpenTrackEditorToPOI(GeoPoint poi) {

        hideNavControls(false);
        stopMapCenter();
        // if the current location is not available use the map center
        GeoPoint from = mapView.getMapCenter();
        GeoPoint c = getCurrentLocationLatLong();
        if( c != null) from = c;

        TrackEditorFragment fragmentContents = TrackEditorFragment.newInstance(from, poi);

        mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(Arrays.asList(from, poi)), true, (int)Units.dpToPixels(Application.getContext(), 128));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragmentContents);
        transaction.addToBackStack(TrackEditorFragment.TAG);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Search receives the last fix (or null) and the map center as reference points.
     */
    public void openSearch(String text) {

        SearchFragment search = SearchFragment.newInstance(getCurrentLocation(false), mapView.getCenter(), text);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, search);
        transaction.addToBackStack(SearchFragment.TAG);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Any openable file type can be chosen; the result returns through startActivityForResult to
     * importData.
     */
    private void chooseFile() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*"); // Allow all file types

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooser = Intent.createChooser(intent, getString(R.string.choose_file));

        startActivityForResult.launch(chooser);

    }

    /**
     * Chooses the import dialog from the type Importer detects. GPX and OZI share the track
     * dialog, KML has its own, and any other type shows an unsupported-type message.
     */
    private void importData(Uri uri) {
        int type = Importer.getTypeFromUri(getApplicationContext(), uri);

        if( type == Importer.GPX || type == Importer.OZI ) {
            SelectImportTrackDialog dialog = SelectImportTrackDialog.newInstance(uri, type, 2L);
            dialog.show(getSupportFragmentManager(), "ImportTrackDialog");
        }
        else if( type == Importer.KML ) {
            SelectImportKMLTrackDialog dialog = SelectImportKMLTrackDialog.newInstance(uri, 2L);
            dialog.show(getSupportFragmentManager(), "ImportTrackDialog");
        }
         else {
            Toast.makeText(this, R.string.unsupported_file_type_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pops every back-stack entry, closing all fragments opened over the map.
     */
    void dismissFragment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Closes fragments, shows the POI's view, turns on the pois layer and centers at zoom 15 or
     * closer. A current zoom of 12.6 gives 15; 17.4 keeps 17.
     */
    public void zoomToPOI(long id) {

        dismissFragment();
        stopMapCenter();
        POI p = poiDatabase.getPOI(id);

        onQueryResultClicked(new UserPOIResult(p));

        if( p != null ) {
            AppPreferences.getInstance().mapDisplay.setLayerVisibility("pois", true);
            mapView.centerMapOnPoint(p.coords, (byte)Math.max(mapView.getZoomLevelDouble(), 15));
        }
    }

    public void zoomToBoundingBox(BoundingBox bbox, boolean limitZoom) {

        dismissFragment();
        mapView.centerMapOnBoundingBox(bbox, limitZoom);
    }

    /**
     * Makes the track visible before centering. The tracks layer is turned on only when extents
     * exist.
     */
    public void zoomToTrack(long track_id) {

        dismissFragment();
        stopMapCenter();

        BoundingBox b = trackLogDatabase.getTrackExtents(track_id);
        trackLogDatabase.setTracksVisibility(Collections.singletonList(track_id), true, true);

        if( b != null ) {
            mapView.centerMapOnBoundingBox(b, false);
            AppPreferences.getInstance().mapDisplay.setLayerVisibility("tracks", true);
        }
    }

    /**
     * A trackId of -1 marks a track-log waypoint and turns on the tracklog layer. Otherwise the
     * owning track and the tracks layer are made visible. The center offset is reset before
     * centering at zoom 15 or closer.
     */
    public void zoomToWayPoint(long id) {

        dismissFragment();
        stopMapCenter();

        WayPoint waypoint = trackLogDatabase.getWaypoint(id);

        SpatialQueryResult result = null;

        if( waypoint.trackId == -1L ) {
            result = new TrackLogWaypointResult(waypoint);
            AppPreferences.getInstance().mapDisplay.setLayerVisibility("tracklog", true);
        }
        else {
            result = new TrackWaypointResult(waypoint, waypoint.trackId);
            trackLogDatabase.setTracksVisibility(Collections.singletonList(waypoint.trackId), true, true);
            AppPreferences.getInstance().mapDisplay.setLayerVisibility("tracks", true);
        }

        onQueryResultClicked(result);
        mapView.setMapCenterOffset(0, 0);
        mapView.centerMapOnPoint(new GeoPoint(waypoint.lat, waypoint.lon), (byte)Math.max(mapView.getZoomLevelDouble(), 15));
    }

    public void zoomToLocation(GeoPoint location) {
        stopMapCenter();
        mapView.centerMapOnPoint(location, (byte)Math.max(mapView.getZoomLevelDouble(), 15));
    }


    /**
     * Returns without moving the map when the route database is missing or has no box for the id.
     */
    public void zoomToMountain(long id) {

        dismissFragment();
        stopMapCenter();

        RouteDatabase routeDb = RouteDatabase.getInstance(getApplicationContext());
        if( routeDb == null ) return;

        BoundingBox b = routeDb.getMountainBox(id);
        if( b != null )
            mapView.centerMapOnBoundingBox(b, false);
    }

    /**
     * Turns the routes layer on even when no box is found.
     */
    public void zoomToRoute(long id) {

        dismissFragment();

        stopMapCenter();

        RouteDatabase routeDb = RouteDatabase.getInstance(getApplicationContext());
        if( routeDb == null ) return;

        BoundingBox b = routeDb.getRouteBox(id);
        if( b != null )
            mapView.centerMapOnBoundingBox(b, false);

        AppPreferences.getInstance().mapDisplay.setLayerVisibility("routes", true);
    }

    /**
     * Pops only the top entry, clears the drawn route and brings the controls back.
     */
    public void dismissTrackDrawing() {
        getSupportFragmentManager().popBackStack();
        mapView.trackDrawOverlay.clearRoute();
        showNavControls();
    }

    /**
     * The distance from the current fix is set only when a fix exists, and is null otherwise.
     */
    public void onTopicClicked(UserLocationMsg userLoc)  {

        Log.i(TAG, String.format( "%s:  %s", userLoc.name, Format.date(getApplicationContext(), userLoc.ts)));

        UserQueryResult query = new UserQueryResult(userLoc);

        GeoPoint loc = getCurrentLocationLatLong();
        query.distance = loc != null ? loc.distanceToAsDouble(query.data.coords) : null;

        showCurrentFeatureView(query);
        currentResult = query;

    }

    /**
     * Track following and navigation do not run together: an active navigation is stopped before
     * following starts.
     */
    public void followTrack(long track_id, int track_type, int target_type, GeoPoint target_coords) {


        locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                if( NavigationService.isNavigationActive() )
                    NavigationService.stopNavigation(MapActivity.this);

                FollowTrackService.startFollowTrack(MapActivity.this, track_type, track_id, target_type, target_coords);
            }

            @Override
            public void onDenied() {
                Toast.makeText(MapActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void onStopFollowTrack() {
        FollowTrackService.stopFollowTrack(MapActivity.this);
    }

    /**
     * A result without a box zooms to its point at level 15 or closer; a result with a box fits
     * the map to the box.
     */
    public void zoomToResult(SearchResult result) {

        if( result.box == null ) {
            zoomToLocation(result.coords);
            return;
        }

        mapView.zoomToBoundingBox(result.box, true);
    }

    /**
     * Each result type builds its matching query result, moves the map and opens the view.
     * Waypoint and user POI results are looked up first and return early when missing.
     */
    public void showSearchResult(SearchResult result) {

         if( result.type == SearchResult.MAP_POIS ) {

            final MapPOIResult featureResult = new MapPOIResult();

            MapPOIDatabase mapDb = MapPOIDatabase.getInstance(getApplicationContext());
            // The map moves to the result first. Each lookup then returns early when the database
            // or the record is missing (an online result has neither), so no view opens for it.
            zoomToResult(result);
            if( mapDb == null ) return;

            MapPOI poi = mapDb.getPOI(result.id);
            if( poi == null ) return;

            featureResult.poi = poi;
            featureResult.distance = result.dist;

            showCurrentFeatureView(featureResult);
            return;
        }
        else if( result.type == SearchResult.ROUTES ) {
            // Route results are shown without a database lookup, using the result's id and
            // coordinates.
            NearestRouteResult q = new NearestRouteResult(result.id, result.coords.getLatitude(), result.coords.getLongitude());

            q.distance = result.dist;
            currentResult = q;

            zoomToResult(result);
            showCurrentFeatureView(q);
            return;
        }
        else if ( result.type == SearchResult.TRACKS ) {
            NearestTrackResult t = new NearestTrackResult(result.id, result.coords.getLatitude(), result.coords.getLongitude());
            t.distance = result.dist;

            // Tracks go through zoomToTrack so the track is also made visible.
            zoomToTrack(t.id);
            showCurrentFeatureView(t);
            return;
        }
        else if( result.type == SearchResult.WPTS ) {
            WayPoint wpt = TrackLogDatabase.getInstance(getApplicationContext()).getWaypoint(result.id);
            if( wpt == null ) return;

            TrackWaypointResult query = new TrackWaypointResult(wpt, wpt.trackId);
            query.distance = result.dist;

            zoomToResult(result);
            showCurrentFeatureView(query);
            return;
        }
        else if( result.type == SearchResult.USER_POIS ) {
            POI p = UserPOIDatabase.getInstance(getApplicationContext()).getPOI(result.id);
            if( p == null ) return;

            UserPOIResult query = new UserPOIResult(p);
            query.distance = result.dist;

            zoomToResult(result);
            showCurrentFeatureView(query);
            return;
        }

    }

    /**
     * Works like onTopicClicked: the distance is computed only when a fix exists.
     */
    public void onUserClicked(UserLocationMsg user) {

        Log.i(TAG, "OK");

        Log.i(TAG, String.format( "%s:  %s", user.name, Format.date(getApplicationContext(), user.ts)));

        UserQueryResult query = new UserQueryResult(user);

        GeoPoint loc = getCurrentLocationLatLong();
        query.distance = loc != null ? loc.distanceToAsDouble(query.data.coords) : null;

        showCurrentFeatureView(query);
        currentResult = query;
    }

    /**
     * The navigation data is built from the drawn route before dismissTrackDrawing clears it, and
     * the permission callback then uses that data. Any track following is stopped before
     * navigation starts.
     */
    public void navigateAlongRoute(GeoPoint end) {

        Navigator.NavigationData data = Navigator.createNavigationData(mapView.trackDrawOverlay.getRoute());

        dismissTrackDrawing();

        locationPermissions.request(new PermissionsHelper.Callback() {
            @Override
            public void onGranted() {
                mapView.navigationOverlay.setRoute(data);

                mapView.navigationOverlay.setTarget(end);

                if(  FollowTrackService.isTrackingActive() )
                    FollowTrackService.stopFollowTrack(MapActivity.this);

                NavigationService.startNavigation(MapActivity.this, data, "", end);
            }

            @Override
            public void onDenied() {
                Toast.makeText(MapActivity.this, R.string.cannot_start_gps_permissions, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Reads the saved target, stops navigation and opens the editor from the current position to
     * that target.
     */
    public void recalculateNavigation() {
        GeoPoint coords = gson.fromJson(prefs.getString("nav_target_coords", null), GeoPoint.class);

        NavigationService.stopNavigation(this);

        onOpenTrackEditorToPOI(coords);
    }

    private void onStopMapCenter() {


    }

    /**
     * Sends the message on the shared executor, off the main thread, and posts a success or
     * failure toast back to the main looper.
     */
    public void sendMessage(long userId, @NonNull String message) {

        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AuthenticationManager authMgr = AuthenticationManager.getInstance(getApplicationContext());

                Handler h = new Handler(Looper.getMainLooper());

                boolean ok = authMgr.sendMessage(userId, message);

                h.post(() -> {
                    if( !ok ) {
                        Toast.makeText(MapActivity.this, R.string.send_message_failed, Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(MapActivity.this, R.string.send_message_success, Toast.LENGTH_LONG).show();
                });

            }
        });

    }

    public void showNavigationSettings() {
        NavigationSettingsFragment fragment = new NavigationSettingsFragment();
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * While the waiting snackbar is shown, the first batch is searched for the last followed
     * topic. If it is found, the map centers there on the UI thread at the current zoom; the topic
     * is cleared whether or not it was found. Every batch updates the public live-tracking
     * overlay.
     */
    PublicLocationListener.Callback publicLocationCallback = new PublicLocationListener.Callback() {
        @Override
        public void onPublicLocationReceived(@NonNull List<UserLocationMsg> locations) {

            if( waitFollow.isShown() ) {
                waitFollow.dismiss();
                if( last_follow_topic != null ) {
                    UserLocationMsg found = null;
                    for(UserLocationMsg msg: locations)
                        if( msg.topic.equals(last_follow_topic) ) {
                            found = msg;
                            break;
                        }

                    if( found != null ) {
                        GeoPoint gp = found.coords;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopMapCenter();
                                mapView.centerMapOnPoint(gp, (byte)mapView.getZoomLevelDouble());
                            }
                        });

                    }
                    last_follow_topic = null;
                }
            }

            mapView.liveTrackingPublicOverlay.updateLocations(locations);
        }
    };

}
