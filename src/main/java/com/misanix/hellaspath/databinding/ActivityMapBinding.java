/*
 * Wraps the view tree of the map screen layout and gives callers typed, non-null references to 32
 * of its descendant views plus its CoordinatorLayout root. Callers either inflate the layout
 * through one of the two inflate overloads, which both end in bind, or pass an already inflated
 * tree straight to bind. bind looks each view up by resource id in a fixed order and builds the
 * object only when all of them are present; otherwise it throws, naming the first id it could not
 * find. Every field is final, so the binding holds the views found at bind time and does not
 * follow later changes to the tree.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.live.UserView;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.map.controls.DashboardWidget;
import com.misanix.hellaspath.map.controls.NavigationStatsSheet;
import com.misanix.hellaspath.map.controls.NavigationView;
import com.misanix.hellaspath.map.features.FeatureChooserView;
import com.misanix.hellaspath.map.features.KmlFeatureView;
import com.misanix.hellaspath.map.features.LocationFeatureView;
import com.misanix.hellaspath.map.features.MapFeatureView;
import com.misanix.hellaspath.map.features.RouteFeatureView;
import com.misanix.hellaspath.map.features.RouteWaypointFeatureView;
import com.misanix.hellaspath.map.features.TrackFeatureView;
import com.misanix.hellaspath.map.features.TrackWaypointFeatureView;
import com.misanix.hellaspath.map.features.UserFeatureView;
import com.misanix.hellaspath.map.features.UserPOIFeatureView;
import com.misanix.hellaspath.map.features.UserSelectedPointView;

/**
 * The constructor is private, so instances come only from bind, and every public field therefore
 * holds a view already checked for presence and class.
 */
public final class ActivityMapBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the same object is also published as mapActivity.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FeatureChooserView featureChooserView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final KmlFeatureView kmlFeatureView;

  @NonNull
  public final LocationFeatureView locationFeatureView;

  /**
   * Not searched for: bind casts the root itself into this field, so it and rootView are one
   * object.
   */
  @NonNull
  public final CoordinatorLayout mapActivity;

  @NonNull
  public final MapFeatureView mapFeatureView;

  /**
   * mapRotation, mapSearch and radiusRuler share the AppCompatImageView class, so swapping their
   * ids in the layout would still pass bind's class checks; only the id tells them apart.
   */
  @NonNull
  public final AppCompatImageView mapRotation;

  @NonNull
  public final AppCompatImageView mapSearch;

  @NonNull
  public final MainMapView mapView;

  @NonNull
  public final RelativeLayout navControls;

  /**
   * The five FloatingActionButton fields share one class, so bind catches a missing id among them
   * but not two ids exchanged.
   */
  @NonNull
  public final FloatingActionButton navFeatureFab;

  @NonNull
  public final FloatingActionButton navLayersFab;

  @NonNull
  public final FloatingActionButton navMenuFab;

  @NonNull
  public final NavigationView navPanel;

  @NonNull
  public final FloatingActionButton navRecordingFab;

  @NonNull
  public final FloatingActionButton navTrackingFab;

  /**
   * Like the FABs, navZoomIn and navZoomOut share a class and are told apart only by nav_zoom_in
   * and nav_zoom_out.
   */
  @NonNull
  public final ImageButton navZoomIn;

  @NonNull
  public final ImageButton navZoomOut;

  @NonNull
  public final NavigationStatsSheet navigationStats;

  /**
   * panel1 to panel3 map to ids panel_1 to panel_3; all three are DashboardWidget, so the same
   * limit on class checks applies.
   */
  @NonNull
  public final DashboardWidget panel1;

  @NonNull
  public final DashboardWidget panel2;

  @NonNull
  public final DashboardWidget panel3;

  @NonNull
  public final RelativeLayout panelLayout;

  @NonNull
  public final AppCompatImageView radiusRuler;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RouteFeatureView routeFeatureView;

  @NonNull
  public final RouteWaypointFeatureView routeWptFeatureView;

  @NonNull
  public final TrackFeatureView trackFeatureView;

  @NonNull
  public final TrackWaypointFeatureView trackWptFeatureView;

  @NonNull
  public final UserFeatureView userFeatureView;

  @NonNull
  public final UserPOIFeatureView userPoiFeatureView;

  @NonNull
  public final UserSelectedPointView userSelectedPointView;

  @NonNull
  public final UserView userView;

  /**
   * Stores references only and checks nothing, relying on bind to pass all 34 arguments non-null.
   * Neighbouring parameters of the same class, such as the FABs or the three panels, would still
   * compile if the call in bind listed them in another order, silently swapping fields, so this
   * parameter list and that call must stay aligned.
   */
  private ActivityMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FeatureChooserView featureChooserView, @NonNull FragmentContainerView fragmentContainer,
      @NonNull KmlFeatureView kmlFeatureView, @NonNull LocationFeatureView locationFeatureView,
      @NonNull CoordinatorLayout mapActivity, @NonNull MapFeatureView mapFeatureView,
      @NonNull AppCompatImageView mapRotation, @NonNull AppCompatImageView mapSearch,
      @NonNull MainMapView mapView, @NonNull RelativeLayout navControls,
      @NonNull FloatingActionButton navFeatureFab, @NonNull FloatingActionButton navLayersFab,
      @NonNull FloatingActionButton navMenuFab, @NonNull NavigationView navPanel,
      @NonNull FloatingActionButton navRecordingFab, @NonNull FloatingActionButton navTrackingFab,
      @NonNull ImageButton navZoomIn, @NonNull ImageButton navZoomOut,
      @NonNull NavigationStatsSheet navigationStats, @NonNull DashboardWidget panel1,
      @NonNull DashboardWidget panel2, @NonNull DashboardWidget panel3,
      @NonNull RelativeLayout panelLayout, @NonNull AppCompatImageView radiusRuler,
      @NonNull LinearLayout rootLayout, @NonNull RouteFeatureView routeFeatureView,
      @NonNull RouteWaypointFeatureView routeWptFeatureView,
      @NonNull TrackFeatureView trackFeatureView,
      @NonNull TrackWaypointFeatureView trackWptFeatureView,
      @NonNull UserFeatureView userFeatureView, @NonNull UserPOIFeatureView userPoiFeatureView,
      @NonNull UserSelectedPointView userSelectedPointView, @NonNull UserView userView) {
    this.rootView = rootView;
    this.featureChooserView = featureChooserView;
    this.fragmentContainer = fragmentContainer;
    this.kmlFeatureView = kmlFeatureView;
    this.locationFeatureView = locationFeatureView;
    this.mapActivity = mapActivity;
    this.mapFeatureView = mapFeatureView;
    this.mapRotation = mapRotation;
    this.mapSearch = mapSearch;
    this.mapView = mapView;
    this.navControls = navControls;
    this.navFeatureFab = navFeatureFab;
    this.navLayersFab = navLayersFab;
    this.navMenuFab = navMenuFab;
    this.navPanel = navPanel;
    this.navRecordingFab = navRecordingFab;
    this.navTrackingFab = navTrackingFab;
    this.navZoomIn = navZoomIn;
    this.navZoomOut = navZoomOut;
    this.navigationStats = navigationStats;
    this.panel1 = panel1;
    this.panel2 = panel2;
    this.panel3 = panel3;
    this.panelLayout = panelLayout;
    this.radiusRuler = radiusRuler;
    this.rootLayout = rootLayout;
    this.routeFeatureView = routeFeatureView;
    this.routeWptFeatureView = routeWptFeatureView;
    this.trackFeatureView = trackFeatureView;
    this.trackWptFeatureView = trackWptFeatureView;
    this.userFeatureView = userFeatureView;
    this.userPoiFeatureView = userPoiFeatureView;
    this.userSelectedPointView = userSelectedPointView;
    this.userView = userView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root, typed more narrowly than the View the ViewBinding
    // interface declares; it is the same object as mapActivity.
    return rootView;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater nothing to build LayoutParams from, so the root's layout_
    // attributes are not applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root rather than parent; a
    // non-null parent still supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing, the root is already attached to parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere, as long as its root is a CoordinatorLayout and every
   * listed id exists below it.
   */
  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, which the code after the block then names.
    int id;
    // The labeled block is an early exit: any null lookup breaks to the error path, and only
    // falling through to the return means all views were found. Because lookups run in this order,
    // when several views are missing only the first one listed is reported.
    missingId: {
      id = R.id.feature_chooser_view;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when no view has the id. Assigning to a typed local casts the result, so a view with the
      // right id but the wrong class throws ClassCastException here instead of reaching the
      // missing-id error.
      FeatureChooserView featureChooserView = ViewBindings.findChildViewById(rootView, id);
      if (featureChooserView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.kml_feature_view;
      KmlFeatureView kmlFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (kmlFeatureView == null) {
        break missingId;
      }

      id = R.id.location_feature_view;
      LocationFeatureView locationFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (locationFeatureView == null) {
        break missingId;
      }

      // The root is cast rather than searched because the search skips the root; a root that is
      // not a CoordinatorLayout throws ClassCastException here, after the first four lookups have
      // passed.
      CoordinatorLayout mapActivity = (CoordinatorLayout) rootView;

      id = R.id.map_feature_view;
      MapFeatureView mapFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (mapFeatureView == null) {
        break missingId;
      }

      id = R.id.map_rotation;
      AppCompatImageView mapRotation = ViewBindings.findChildViewById(rootView, id);
      if (mapRotation == null) {
        break missingId;
      }

      id = R.id.map_search;
      AppCompatImageView mapSearch = ViewBindings.findChildViewById(rootView, id);
      if (mapSearch == null) {
        break missingId;
      }

      id = R.id.mapView;
      MainMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nav_controls;
      RelativeLayout navControls = ViewBindings.findChildViewById(rootView, id);
      if (navControls == null) {
        break missingId;
      }

      id = R.id.nav_feature_fab;
      FloatingActionButton navFeatureFab = ViewBindings.findChildViewById(rootView, id);
      if (navFeatureFab == null) {
        break missingId;
      }

      id = R.id.nav_layers_fab;
      FloatingActionButton navLayersFab = ViewBindings.findChildViewById(rootView, id);
      if (navLayersFab == null) {
        break missingId;
      }

      id = R.id.nav_menu_fab;
      FloatingActionButton navMenuFab = ViewBindings.findChildViewById(rootView, id);
      if (navMenuFab == null) {
        break missingId;
      }

      id = R.id.nav_panel;
      NavigationView navPanel = ViewBindings.findChildViewById(rootView, id);
      if (navPanel == null) {
        break missingId;
      }

      id = R.id.nav_recording_fab;
      FloatingActionButton navRecordingFab = ViewBindings.findChildViewById(rootView, id);
      if (navRecordingFab == null) {
        break missingId;
      }

      id = R.id.nav_tracking_fab;
      FloatingActionButton navTrackingFab = ViewBindings.findChildViewById(rootView, id);
      if (navTrackingFab == null) {
        break missingId;
      }

      id = R.id.nav_zoom_in;
      ImageButton navZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (navZoomIn == null) {
        break missingId;
      }

      id = R.id.nav_zoom_out;
      ImageButton navZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (navZoomOut == null) {
        break missingId;
      }

      id = R.id.navigation_stats;
      NavigationStatsSheet navigationStats = ViewBindings.findChildViewById(rootView, id);
      if (navigationStats == null) {
        break missingId;
      }

      id = R.id.panel_1;
      DashboardWidget panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = R.id.panel_2;
      DashboardWidget panel2 = ViewBindings.findChildViewById(rootView, id);
      if (panel2 == null) {
        break missingId;
      }

      id = R.id.panel_3;
      DashboardWidget panel3 = ViewBindings.findChildViewById(rootView, id);
      if (panel3 == null) {
        break missingId;
      }

      id = R.id.panel_layout;
      RelativeLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = R.id.radius_ruler;
      AppCompatImageView radiusRuler = ViewBindings.findChildViewById(rootView, id);
      if (radiusRuler == null) {
        break missingId;
      }

      id = R.id.root_layout;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.route_feature_view;
      RouteFeatureView routeFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (routeFeatureView == null) {
        break missingId;
      }

      id = R.id.route_wpt_feature_view;
      RouteWaypointFeatureView routeWptFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (routeWptFeatureView == null) {
        break missingId;
      }

      id = R.id.track_feature_view;
      TrackFeatureView trackFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (trackFeatureView == null) {
        break missingId;
      }

      id = R.id.track_wpt_feature_view;
      TrackWaypointFeatureView trackWptFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (trackWptFeatureView == null) {
        break missingId;
      }

      id = R.id.user_feature_view;
      UserFeatureView userFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (userFeatureView == null) {
        break missingId;
      }

      id = R.id.user_poi_feature_view;
      UserPOIFeatureView userPoiFeatureView = ViewBindings.findChildViewById(rootView, id);
      if (userPoiFeatureView == null) {
        break missingId;
      }

      id = R.id.user_selected_point_view;
      UserSelectedPointView userSelectedPointView = ViewBindings.findChildViewById(rootView, id);
      if (userSelectedPointView == null) {
        break missingId;
      }

      id = R.id.user_view;
      UserView userView = ViewBindings.findChildViewById(rootView, id);
      if (userView == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeeded; the root is cast again for rootView, so
      // rootView and mapActivity receive the same object.
      return new ActivityMapBinding((CoordinatorLayout) rootView, featureChooserView,
          fragmentContainer, kmlFeatureView, locationFeatureView, mapActivity, mapFeatureView,
          mapRotation, mapSearch, mapView, navControls, navFeatureFab, navLayersFab, navMenuFab,
          navPanel, navRecordingFab, navTrackingFab, navZoomIn, navZoomOut, navigationStats,
          panel1, panel2, panel3, panelLayout, radiusRuler, rootLayout, routeFeatureView,
          routeWptFeatureView, trackFeatureView, trackWptFeatureView, userFeatureView,
          userPoiFeatureView, userSelectedPointView, userView);
    }
    // getResourceName turns the saved int into a full name of the form package:id/entry, so with
    // map_search absent the message ends in id/map_search rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned: every failed lookup ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
