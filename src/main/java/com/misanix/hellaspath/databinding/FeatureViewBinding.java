/*
 * Binds the views of the feature_view layout to typed, final fields, so callers reach each child
 * without their own id lookups and casts. There are two ways to get an instance. inflate builds
 * the layout from R.layout.feature_view and passes its root to bind. bind can also be called
 * directly on a root view that was inflated elsewhere. bind looks up thirty required children in a
 * fixed order and either hands them all to the private constructor or throws on the first one it
 * cannot find, so a returned binding never holds a null child. Every field is final, so a binding
 * always points at the views it was built with.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.LocationInfoView;
import com.misanix.hellaspath.map.features.MapPOIInfoView;
import com.misanix.hellaspath.map.features.POIInfoView;
import com.misanix.hellaspath.map.features.WaypointInfoView;

/**
 * Holds the root LinearLayout plus one public field per looked-up child. The field types are fixed
 * by the casts in bind, so the layout must declare each id on a view of that type or a subclass,
 * or bind fails with a ClassCastException.
 */
public final class FeatureViewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which satisfies ViewBinding so the binding can
   * be passed to code that knows only that interface.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LocationInfoView locationInfo;

  @NonNull
  public final MapPOIInfoView mapPoiInfo;

  @NonNull
  public final LinearLayout navigateBtn;

  @NonNull
  public final LinearLayout otherOptionsBtn;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final LinearLayout poiActionsBtn;

  @NonNull
  public final LinearLayout poiEditBtn;

  @NonNull
  public final POIInfoView poiInfo;

  @NonNull
  public final LinearLayout poiInfoBtn;

  @NonNull
  public final LinearLayout poiNavigateBtn;

  @NonNull
  public final LinearLayout poiShareBtn;

  /**
   * The five qr fields are separate children with their own ids, so each must be present in the
   * layout for bind to succeed, even though they are not grouped under one field.
   */
  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final LinearLayout qrDistanceContainer;

  @NonNull
  public final ImageView qrIcon;

  @NonNull
  public final TextView qrSubtitle;

  @NonNull
  public final TextView qrTitle;

  @NonNull
  public final LinearLayout routeActions;

  @NonNull
  public final LinearLayout routeFollowBtn;

  @NonNull
  public final LinearLayout routeInfoBtn;

  @NonNull
  public final AppCompatImageButton shareLocationBtn;

  @NonNull
  public final LinearLayout trackActions;

  @NonNull
  public final LinearLayout trackFollowBtn;

  @NonNull
  public final LinearLayout trackHideBtn;

  @NonNull
  public final LinearLayout trackInfoBtn;

  @NonNull
  public final LinearLayout wptActions;

  @NonNull
  public final LinearLayout wptActionsBtn;

  @NonNull
  public final LinearLayout wptEditBtn;

  @NonNull
  public final WaypointInfoView wptInfo;

  @NonNull
  public final LinearLayout wptInfoBtn;

  @NonNull
  public final LinearLayout wptShareBtn;

  /**
   * Private, so bind is the only source of instances and every argument is a non-null view found
   * under rootView. Arguments follow the lookup order in bind. Since most of them are
   * LinearLayout, swapping two would still compile and would silently bind the wrong views.
   */
  private FeatureViewBinding(@NonNull LinearLayout rootView, @NonNull LocationInfoView locationInfo,
      @NonNull MapPOIInfoView mapPoiInfo, @NonNull LinearLayout navigateBtn,
      @NonNull LinearLayout otherOptionsBtn, @NonNull LinearLayout poiActions,
      @NonNull LinearLayout poiActionsBtn, @NonNull LinearLayout poiEditBtn,
      @NonNull POIInfoView poiInfo, @NonNull LinearLayout poiInfoBtn,
      @NonNull LinearLayout poiNavigateBtn, @NonNull LinearLayout poiShareBtn,
      @NonNull TextView qrDistance, @NonNull LinearLayout qrDistanceContainer,
      @NonNull ImageView qrIcon, @NonNull TextView qrSubtitle, @NonNull TextView qrTitle,
      @NonNull LinearLayout routeActions, @NonNull LinearLayout routeFollowBtn,
      @NonNull LinearLayout routeInfoBtn, @NonNull AppCompatImageButton shareLocationBtn,
      @NonNull LinearLayout trackActions, @NonNull LinearLayout trackFollowBtn,
      @NonNull LinearLayout trackHideBtn, @NonNull LinearLayout trackInfoBtn,
      @NonNull LinearLayout wptActions, @NonNull LinearLayout wptActionsBtn,
      @NonNull LinearLayout wptEditBtn, @NonNull WaypointInfoView wptInfo,
      @NonNull LinearLayout wptInfoBtn, @NonNull LinearLayout wptShareBtn) {
    this.rootView = rootView;
    this.locationInfo = locationInfo;
    this.mapPoiInfo = mapPoiInfo;
    this.navigateBtn = navigateBtn;
    this.otherOptionsBtn = otherOptionsBtn;
    this.poiActions = poiActions;
    this.poiActionsBtn = poiActionsBtn;
    this.poiEditBtn = poiEditBtn;
    this.poiInfo = poiInfo;
    this.poiInfoBtn = poiInfoBtn;
    this.poiNavigateBtn = poiNavigateBtn;
    this.poiShareBtn = poiShareBtn;
    this.qrDistance = qrDistance;
    this.qrDistanceContainer = qrDistanceContainer;
    this.qrIcon = qrIcon;
    this.qrSubtitle = qrSubtitle;
    this.qrTitle = qrTitle;
    this.routeActions = routeActions;
    this.routeFollowBtn = routeFollowBtn;
    this.routeInfoBtn = routeInfoBtn;
    this.shareLocationBtn = shareLocationBtn;
    this.trackActions = trackActions;
    this.trackFollowBtn = trackFollowBtn;
    this.trackHideBtn = trackHideBtn;
    this.trackInfoBtn = trackInfoBtn;
    this.wptActions = wptActions;
    this.wptActionsBtn = wptActionsBtn;
    this.wptEditBtn = wptEditBtn;
    this.wptInfo = wptInfo;
    this.wptInfoBtn = wptInfoBtn;
    this.wptShareBtn = wptShareBtn;
  }

  /**
   * Returns the exact view passed to bind; after inflate this is the layout's own root, not the
   * parent it may have been added to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no LayoutParams from a parent and the
   * caller must place it in a view hierarchy itself.
   */
  @NonNull
  public static FeatureViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false, because attaching calls addView on it.
   */
  @NonNull
  public static FeatureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for the root from the parent. Passing
    // false keeps the root detached, so inflate returns the layout root rather than the parent.
    // Attaching is then done explicitly below.
    View root = inflater.inflate(R.layout.feature_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required id is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout because of the cast at the end, and all thirty ids must be
   * found among its descendants.
   */
  @NonNull
  public static FeatureViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the resource id of
    // the lookup that failed, which the code below the block turns into a name.
    int id;
    // Each null check breaks out of this block, skipping the return and falling through to the
    // throw; the block returns only when all thirty lookups succeed. Lookups run in alphabetical
    // order of id, so when map_poi_info and wpt_info are both absent, only map_poi_info is
    // reported.
    missingId: {
      id = R.id.location_info;
      // findChildViewById searches the children of rootView, not rootView itself, and yields null
      // when none has the id. A view of another class under that id makes the cast throw a
      // ClassCastException instead of reaching the null check.
      LocationInfoView locationInfo = (LocationInfoView) ViewBindings.findChildViewById(rootView, id);
      if (locationInfo == null) {
        break missingId;
      }

      // The info views are cast to their concrete custom classes, so the layout element at each of
      // these ids must be that class or a subclass.
      id = R.id.map_poi_info;
      MapPOIInfoView mapPoiInfo = (MapPOIInfoView) ViewBindings.findChildViewById(rootView, id);
      if (mapPoiInfo == null) {
        break missingId;
      }

      id = R.id.navigate_btn;
      LinearLayout navigateBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (navigateBtn == null) {
        break missingId;
      }

      id = R.id.other_options_btn;
      LinearLayout otherOptionsBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (otherOptionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_actions;
      LinearLayout poiActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
        break missingId;
      }

      id = R.id.poi_actions_btn;
      LinearLayout poiActionsBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiActionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_edit_btn;
      LinearLayout poiEditBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiEditBtn == null) {
        break missingId;
      }

      id = R.id.poi_info;
      POIInfoView poiInfo = (POIInfoView) ViewBindings.findChildViewById(rootView, id);
      if (poiInfo == null) {
        break missingId;
      }

      id = R.id.poi_info_btn;
      LinearLayout poiInfoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiInfoBtn == null) {
        break missingId;
      }

      id = R.id.poi_navigate_btn;
      LinearLayout poiNavigateBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiNavigateBtn == null) {
        break missingId;
      }

      id = R.id.poi_share_btn;
      LinearLayout poiShareBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiShareBtn == null) {
        break missingId;
      }

      id = R.id.qr_distance;
      TextView qrDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (qrDistance == null) {
        break missingId;
      }

      id = R.id.qr_distance_container;
      LinearLayout qrDistanceContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (qrDistanceContainer == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      ImageView qrIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.qr_subtitle;
      TextView qrSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (qrSubtitle == null) {
        break missingId;
      }

      id = R.id.qr_title;
      TextView qrTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (qrTitle == null) {
        break missingId;
      }

      id = R.id.route_actions;
      LinearLayout routeActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routeActions == null) {
        break missingId;
      }

      id = R.id.route_follow_btn;
      LinearLayout routeFollowBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routeFollowBtn == null) {
        break missingId;
      }

      id = R.id.route_info_btn;
      LinearLayout routeInfoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routeInfoBtn == null) {
        break missingId;
      }

      // The only child cast to AppCompatImageButton; a view at share_location_btn that is not an
      // AppCompatImageButton fails here.
      id = R.id.share_location_btn;
      AppCompatImageButton shareLocationBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareLocationBtn == null) {
        break missingId;
      }

      id = R.id.track_actions;
      LinearLayout trackActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackActions == null) {
        break missingId;
      }

      id = R.id.track_follow_btn;
      LinearLayout trackFollowBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackFollowBtn == null) {
        break missingId;
      }

      id = R.id.track_hide_btn;
      LinearLayout trackHideBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackHideBtn == null) {
        break missingId;
      }

      id = R.id.track_info_btn;
      LinearLayout trackInfoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trackInfoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_actions;
      LinearLayout wptActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptActions == null) {
        break missingId;
      }

      id = R.id.wpt_actions_btn;
      LinearLayout wptActionsBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptActionsBtn == null) {
        break missingId;
      }

      id = R.id.wpt_edit_btn;
      LinearLayout wptEditBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptEditBtn == null) {
        break missingId;
      }

      id = R.id.wpt_info;
      WaypointInfoView wptInfo = (WaypointInfoView) ViewBindings.findChildViewById(rootView, id);
      if (wptInfo == null) {
        break missingId;
      }

      id = R.id.wpt_info_btn;
      LinearLayout wptInfoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptInfoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_share_btn;
      LinearLayout wptShareBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptShareBtn == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root that is not a LinearLayout but
      // holds all thirty ids therefore fails with a ClassCastException here, not with the
      // missing-view exception.
      return new FeatureViewBinding((LinearLayout) rootView, locationInfo, mapPoiInfo, navigateBtn,
          otherOptionsBtn, poiActions, poiActionsBtn, poiEditBtn, poiInfo, poiInfoBtn,
          poiNavigateBtn, poiShareBtn, qrDistance, qrDistanceContainer, qrIcon, qrSubtitle, qrTitle,
          routeActions, routeFollowBtn, routeInfoBtn, shareLocationBtn, trackActions, trackFollowBtn,
          trackHideBtn, trackInfoBtn, wptActions, wptActionsBtn, wptEditBtn, wptInfo, wptInfoBtn,
          wptShareBtn);
    }
    // getResourceName returns the package:type/entry form. For example, if qr_title is the first
    // missing view, the message ends in "com.misanix.hellaspath:id/qr_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here lets bind keep its @NonNull return. getResourceName itself throws
    // Resources.NotFoundException if the failed id has no name in rootView's resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
