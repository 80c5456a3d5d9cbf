/*
 * Builds and stacks the map's overlays, keeps them in step with the layer-visibility preferences,
 * and follows the device location. The constructor subscribes to the activity's LocationViewModel,
 * so each non-null fix moves the location marker and, when the view model asks for it, recenters
 * the map through centerMap. That observer calls locationOverlay, which only addOverlays creates,
 * so addOverlays has to run before fixes are delivered. addOverlays also restores navigation or
 * follow-track state saved as JSON in shared preferences. updateLayerVisibility re-reads one
 * layer's preference after it changes, and postponeMapCenter suspends automatic recentering for
 * five seconds through a flag that centerMap checks.
 */
package com.misanix.hellaspath.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.LocationViewModel;
import com.misanix.hellaspath.location.NavigationService;
import com.misanix.hellaspath.map.features.KmlFeatureResult;
import com.misanix.hellaspath.map.overlays.HellasPathWaypointSource;
import com.misanix.hellaspath.map.overlays.HighlightedRouteDataSource;
import com.misanix.hellaspath.map.overlays.HighlightedTrackDataSource;
import com.misanix.hellaspath.map.overlays.KmlOverlay;
import com.misanix.hellaspath.map.overlays.LiveTrackingGroupOverlay;
import com.misanix.hellaspath.map.overlays.LiveTrackingPublicOverlay;
import com.misanix.hellaspath.map.overlays.LocationOverlay;
import com.misanix.hellaspath.map.overlays.MapCenterOverlay;
import com.misanix.hellaspath.map.overlays.NavigationOverlay;
import com.misanix.hellaspath.map.overlays.POIDataSource;
import com.misanix.hellaspath.map.overlays.POIsOverlay;
import com.misanix.hellaspath.map.overlays.RadiusRulerOverlay;
import com.misanix.hellaspath.map.overlays.RouteDataSource;
import com.misanix.hellaspath.map.overlays.SearchResultOverlay;
import com.misanix.hellaspath.map.overlays.TrackDrawOverlay;
import com.misanix.hellaspath.map.overlays.TrackLogDataSource;
import com.misanix.hellaspath.map.overlays.TrackLogWaypointSource;
import com.misanix.hellaspath.map.overlays.TrackOverlay;
import com.misanix.hellaspath.map.overlays.UserTracksDataSource;
import com.misanix.hellaspath.map.overlays.UserTracksWaypointSource;
import com.misanix.hellaspath.map.overlays.WaypointsOverlay;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.OverlayDatabase;
import com.misanix.hellaspath.utils.Navigator;

import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class MainMapView extends DroidMapView {

    /**
     * While true, centerMap ignores every location. postponeMapCenter sets it, and its timer
     * clears it about five seconds later on the timer's own thread.
     */
    boolean postponeCenterMap = false;

    LocationViewModel locationViewModel;

    public LocationOverlay locationOverlay;
    TrackOverlay routeOverlay, trackOverlay, trackLogOverlay;
    WaypointsOverlay routeWptsOverlay, trackWptsOverlay, trackLogWptsOverlay;
    public POIsOverlay userPoisOverlay ;
    KmlOverlay kmlOverlay;
    public MapCenterOverlay mapCenterOverlay;
    public RadiusRulerOverlay radiusRulerOverlay;
    public NavigationOverlay navigationOverlay;
    public TrackDrawOverlay trackDrawOverlay;
    public LiveTrackingPublicOverlay liveTrackingPublicOverlay;
    LiveTrackingGroupOverlay liveTrackingGroupOverlay;
    public SearchResultOverlay searchResultOverlay;

    public POIDataSource userPoiDataSource;
    private TrackLogDataSource trackLogDataSource;
    public HellasPathWaypointSource routeWptsDataSource;
    public UserTracksWaypointSource trackWptsDataSource;
    public TrackLogWaypointSource trackLogWptsDataSource;

    public HighlightedRouteDataSource highlightedRouteDataSource ;
    public HighlightedTrackDataSource highlightedTrackDataSource;

    RouteDisplayManager rdMgr;
    /**
     * The context is cast straight to MapActivity, so this view can only be inflated inside that
     * activity. The activity serves as the ViewModelProvider owner, so the view model is shared
     * with the activity, and as the lifecycle owner, so updates stop when the activity is
     * destroyed.
     */
    public MainMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        rdMgr = new RouteDisplayManager(context.getApplicationContext());

        MapActivity activity = (MapActivity) context;

        locationViewModel = new ViewModelProvider(activity).get(LocationViewModel.class);
        locationViewModel.getLocation().observe(activity, location -> {
            if (location != null) {
                // Boolean.TRUE.equals treats a null or unset flag as false, so the map recenters
                // only when the flag was explicitly set to true.
                if (Boolean.TRUE.equals(locationViewModel.getCenterMapOnLocation().getValue()))
                    centerMap(location);

                // The marker moves on every fix, even when centering is turned off or postponed.
                locationOverlay.setLocation(location);
            }
        });
    }

    /**
     * osmdroid draws overlays in list order and hands taps to the topmost first. The add order
     * below therefore stacks KML at the bottom, then route, track and track-log lines, their
     * waypoint markers, POIs, the ruler, navigation, map center, drawing, live tracking, the
     * location marker, and search results on top.
     */
    public void addOverlays(MapActivity context) {

        Context ctx = context.getApplicationContext();

        // The start and end marker setting is applied to user tracks and the track log but not to
        // routes.
        boolean displayStartEndMarkers = appPrefs.mapDisplay.displayStartEndMarkers();

        trackOverlay = new TrackOverlay(ctx);
        routeOverlay = new TrackOverlay(ctx);
        trackLogOverlay = new TrackOverlay(ctx);

        trackOverlay.setDisplayStartEndMarkers(displayStartEndMarkers);
        trackLogOverlay.setDisplayStartEndMarkers(displayStartEndMarkers);

        AppPreferences prefs = AppPreferences.getInstance();

        // create a datasource for routes


        RouteDataSource routeDataSource = new RouteDataSource(ctx, rdMgr);
        // The route overlay draws from two sources, the regular routes supplied through rdMgr and
        // a highlighted route. The "routes" layer toggles both sources together.
        routeOverlay.addDataSource(routeDataSource);

        highlightedRouteDataSource = new HighlightedRouteDataSource(ctx);
        routeOverlay.addDataSource(highlightedRouteDataSource);


        routeOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("routes"));

        // create a datasource for user tracks

        UserTracksDataSource userTracksDataSource = new UserTracksDataSource(ctx);
        trackOverlay.addDataSource(userTracksDataSource);

        highlightedTrackDataSource = new HighlightedTrackDataSource(ctx);
        trackOverlay.addDataSource(highlightedTrackDataSource);


        trackOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("tracks"));


        // create a datasource for the track log


        trackLogDataSource = new TrackLogDataSource(ctx);
        trackLogOverlay.addDataSource(trackLogDataSource);
        trackLogOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("tracklog"));


        // create kml overlays

        kmlOverlay = new KmlOverlay(this);
        kmlOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("overlays"));

        kmlOverlay.setOnClickListener(new KmlOverlay.FeatureClickListener() {
            @Override
            public void onFeatureClick(OverlayDatabase.OverlayEntry entry, KmlFeature feature) {
                KmlFeatureResult result = new KmlFeatureResult(feature, entry);
                // Distance is measured to the centre of the feature's bounding box, not to its
                // nearest point. For example, a line running from latitude 37.0 to 38.0 is
                // measured to 37.5.
                BoundingBox bb = feature.getBoundingBox();
                GeoPoint center = new GeoPoint(bb.getCenterLatitude(), bb.getCenterLongitude());

                GeoPoint curLoc = context.getCurrentLocationLatLong();

                // Without a current fix, result.distance keeps whatever default KmlFeatureResult
                // gives it.
                if (curLoc != null)
                    result.distance = curLoc.distanceToAsDouble(center);

                context.showCurrentFeatureView(result);
            }
        });



        getOverlays().add(kmlOverlay);


        getOverlays().add(routeOverlay);
        getOverlays().add(trackOverlay);
        getOverlays().add(trackLogOverlay);

        // create a waypoints overlay

        routeWptsOverlay = new WaypointsOverlay(ctx);
        routeWptsDataSource = new HellasPathWaypointSource(ctx);
        routeWptsOverlay.addDataSource(routeWptsDataSource);
        routeWptsOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("routes"));
        getOverlays().add(routeWptsOverlay);

        trackWptsOverlay = new WaypointsOverlay(ctx);
        trackWptsDataSource = new UserTracksWaypointSource(ctx);
        trackWptsOverlay.addDataSource(trackWptsDataSource);
        trackWptsOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("pois"));
        getOverlays().add(trackWptsOverlay);

        trackLogWptsOverlay = new WaypointsOverlay(ctx);
        trackLogWptsDataSource = new TrackLogWaypointSource(ctx);
        trackLogWptsOverlay.addDataSource(trackLogWptsDataSource);
        trackLogWptsOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("tracklog"));
        getOverlays().add(trackLogWptsOverlay);

        // create user pois overlays

        userPoisOverlay = new POIsOverlay(ctx);

        userPoiDataSource = new POIDataSource(ctx);
        userPoisOverlay.addDataSource(userPoiDataSource);

        userPoisOverlay.setEnabled(prefs.mapDisplay.isLayerVisible("pois"));

        getOverlays().add(userPoisOverlay);

        // ruler overlay

        radiusRulerOverlay = new RadiusRulerOverlay(this);
        // The ruler shows only when the tool is both enabled and set visible in the preferences.
        radiusRulerOverlay.setEnabled(prefs.mapDisplay.isRadiusRulerToolEnabled() && prefs.mapDisplay.isRadiusRulerToolVisible()    );
        getOverlays().add(radiusRulerOverlay);


        navigationOverlay = new NavigationOverlay(this);

        Gson gson = new Gson();

        SharedPreferences prefs1 = Application.prefs();

        // Active navigation takes precedence over follow-track. If both services report active,
        // only the navigation state is restored.
        if ( NavigationService.isNavigationActive() ) {

            // type 1: navigating along a route, otherwise towards a target point
            if(NavigationService.getType() == 1) {
                // Type 1 restores a whole route from "nav_route". Any other type restores a single
                // target point from "nav_target_coords".
                String json = prefs1.getString("nav_route", null);

                Navigator.NavigationData routeData = gson.fromJson(json, Navigator.NavigationData.class);

                navigationOverlay.setRoute(routeData);
            } else {
                String json = prefs1.getString("nav_target_coords", null);

                GeoPoint target = gson.fromJson(json, GeoPoint.class);
                navigationOverlay.setTarget(target);
            }

            navigationOverlay.setEnabled(true);
        }
        else if ( FollowTrackService.isTrackingActive() ){
            // Follow-track always restores a route, stored under its own "ft_nav_data" key.
            String json = prefs1.getString("ft_nav_data", null);

            Navigator.NavigationData routeData = gson.fromJson(json, Navigator.NavigationData.class);
            navigationOverlay.setRoute(routeData);
            navigationOverlay.setEnabled(true);


        } else
            navigationOverlay.setEnabled(false);  // disable


        getOverlays().add(navigationOverlay);

        // create map center

        mapCenterOverlay = new MapCenterOverlay(this);
        mapCenterOverlay.setEnabled(prefs.mapDisplay.hasMapCenterOverlay());
        getOverlays().add(mapCenterOverlay);

        // track draw overlay

        trackDrawOverlay = new TrackDrawOverlay(context);
        // The drawing overlay starts disabled, and this method never turns it on.
        trackDrawOverlay.setEnabled(false);
        getOverlays().add(trackDrawOverlay);

        // live tracking overlay

        liveTrackingPublicOverlay = new LiveTrackingPublicOverlay(this, new LiveTrackingPublicOverlay.OnTapCallback() {
            @Override
            public void onTopicClicked(UserLocationMsg msg) {
                // Taps on live-tracking markers are forwarded to the activity, which decides what
                // to show.
                context.onTopicClicked(msg);
            }
        });

        getOverlays().add(liveTrackingPublicOverlay);

        liveTrackingGroupOverlay = new LiveTrackingGroupOverlay(this, new LiveTrackingGroupOverlay.OnTapCallback() {
            @Override
            public void onUserClicked(UserLocationMsg msg) {
                context.onUserClicked(msg);
            }
        });

        getOverlays().add(liveTrackingGroupOverlay);

        // Added after the lines and markers so the position arrow draws over them.
        locationOverlay = new LocationOverlay(context, this, R.drawable.ic_navigation);

        getOverlays().add(locationOverlay);

        searchResultOverlay = new SearchResultOverlay(this);

        getOverlays().add(searchResultOverlay);

        // Search results stay hidden until something enables the overlay.
        searchResultOverlay.setEnabled(false);
    }

    /**
     * Only the five names below have any effect; other names are silently ignored. "pois" toggles
     * just the user POI overlay.
     */
    public void updateLayerVisibility(String layer) {
        AppPreferences prefs = AppPreferences.getInstance();

        boolean enabled =  prefs.mapDisplay.isLayerVisible(layer);

        switch (layer) {
            case "routes":
                routeOverlay.setEnabled(enabled);
                routeWptsOverlay.setEnabled(enabled);
                break;
            case "tracks":
                trackOverlay.setEnabled(enabled);
                trackWptsOverlay.setEnabled(enabled);
                break;
            case "tracklog":

                trackLogOverlay.setEnabled(enabled);
                trackLogWptsOverlay.setEnabled(enabled);
                break;

            case "overlays":
                kmlOverlay.setEnabled(enabled);
                break;
            case "pois":
                userPoisOverlay.setEnabled(enabled);
                break;
        }

    }

    public void centerMap(Location l) {
        if (!postponeCenterMap) {
            if (l != null) {

                double lat = l.getLatitude();
                double lng = l.getLongitude();
                GeoPoint location = new GeoPoint(lat, lng);

                AppPreferences prefs = AppPreferences.getInstance();

                String mapCenterAction = prefs.mapControl.getCenterMapAction();

                // "screen" mode recenters only when the fix leaves the middle half of the view.
                // For an 800×1200 view, x must lie strictly between 200 and 600 and y strictly
                // between 300 and 900; a fix drawn at x=650 therefore recenters the map.
                // "location" recenters on every fix, and any other value never does.
                if (mapCenterAction.equals("screen")) {
                    // Passing null makes the projection allocate the Point it returns.
                    Point pos = getProjection().toPixels(location, null);

                    if (pos != null) {
                        int w = this.getWidth();
                        int h = this.getHeight();

                        if (pos.x <= w / 4 || pos.x >= 3 * w / 4 ||
                                pos.y <= h / 4 || pos.y >= 3 * h / 4) {
                            setMapCenter(lat, lng);
                        }
                    }
                } else if (mapCenterAction.equals("location")) {
                    setMapCenter(lat, lng);
                }
            }
        }
    }

    public void postponeMapCenter() {

        // Calls made while a postponement is pending do not extend it, because the five seconds
        // count from the first call. Each accepted call creates a new Timer.
        if(!postponeCenterMap) {
            postponeCenterMap = true;

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    postponeCenterMap = false;
                }
            }, 5000);
        }
    }
}
