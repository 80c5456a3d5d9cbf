/*
 * Binds the views of the fragment_feature_dialog layout to typed, final fields for direct access
 * by callers. inflate builds the layout and passes its root to bind, or bind can be called on a
 * root inflated elsewhere. bind looks up twenty-two required children one after another and either
 * passes all of them to the private constructor or throws, naming the first id it could not find.
 * A returned binding therefore has every child field set to a non-null view, and none of the
 * fields can change afterwards.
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
import com.misanix.hellaspath.map.features.WaypointInfoView;

/**
 * Each public field's type matches the cast used for it in bind, so changing a view's class in the
 * layout without changing it here makes bind throw a ClassCastException.
 */
public final class FragmentFeatureDialogBinding implements ViewBinding {
  /**
   * Reached only through getRoot, which is the ViewBinding contract.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LocationInfoView locationInfo;

  @NonNull
  public final LinearLayout otherOptionsBtn;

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
  public final LinearLayout wptEditBtn;

  @NonNull
  public final WaypointInfoView wptInfo;

  @NonNull
  public final LinearLayout wptInfoBtn;

  /**
   * wptMarkerBtn and wptPhotoBtn are required like the rest; bind fails if the layout lacks
   * wpt_marker_btn or wpt_photo_btn.
   */
  @NonNull
  public final LinearLayout wptMarkerBtn;

  @NonNull
  public final LinearLayout wptPhotoBtn;

  @NonNull
  public final LinearLayout wptShareBtn;

  /**
   * Private, so bind alone creates instances. The argument order must match the lookup order and
   * the call in bind, because most arguments share the type LinearLayout and a swap would still
   * compile.
   */
  private FragmentFeatureDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LocationInfoView locationInfo, @NonNull LinearLayout otherOptionsBtn,
      @NonNull TextView qrDistance, @NonNull LinearLayout qrDistanceContainer,
      @NonNull ImageView qrIcon, @NonNull TextView qrSubtitle, @NonNull TextView qrTitle,
      @NonNull LinearLayout routeActions, @NonNull LinearLayout routeFollowBtn,
      @NonNull LinearLayout routeInfoBtn, @NonNull AppCompatImageButton shareLocationBtn,
      @NonNull LinearLayout trackActions, @NonNull LinearLayout trackFollowBtn,
      @NonNull LinearLayout trackHideBtn, @NonNull LinearLayout trackInfoBtn,
      @NonNull LinearLayout wptActions, @NonNull LinearLayout wptEditBtn,
      @NonNull WaypointInfoView wptInfo, @NonNull LinearLayout wptInfoBtn,
      @NonNull LinearLayout wptMarkerBtn, @NonNull LinearLayout wptPhotoBtn,
      @NonNull LinearLayout wptShareBtn) {
    this.rootView = rootView;
    this.locationInfo = locationInfo;
    this.otherOptionsBtn = otherOptionsBtn;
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
    this.wptEditBtn = wptEditBtn;
    this.wptInfo = wptInfo;
    this.wptInfoBtn = wptInfoBtn;
    this.wptMarkerBtn = wptMarkerBtn;
    this.wptPhotoBtn = wptPhotoBtn;
    this.wptShareBtn = wptShareBtn;
  }

  /**
   * Returns the view bind was given, which after inflate is the layout root even when it was added
   * to a parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with no parent, so the root carries no parent-derived LayoutParams until the
   * caller adds it somewhere.
   */
  @NonNull
  public static FragmentFeatureDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null since addView is called on it.
   */
  @NonNull
  public static FragmentFeatureDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's LayoutParams; passing false makes inflate return
    // the layout root, and attaching happens explicitly in the next step.
    View root = inflater.inflate(R.layout.fragment_feature_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a failed bind leaves the root already inside parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout and must have all twenty-two ids among its descendants.
   */
  @NonNull
  public static FragmentFeatureDialogBinding bind(@NonNull View rootView) {
    // Keeps the last attempted id alive past the labeled block, so the throw can name the lookup
    // that failed.
    int id;
    // A break from any null check skips the return and lands on the throw. Lookups go in
    // alphabetical order of id, so if both qr_icon and wpt_share_btn are absent, qr_icon is the
    // one reported.
    missingId: {
      id = R.id.location_info;
      // findChildViewById looks below rootView, not at rootView itself; null means no child has
      // the id, while a child of the wrong class makes the cast throw first.
      LocationInfoView locationInfo = (LocationInfoView) ViewBindings.findChildViewById(rootView, id);
      if (locationInfo == null) {
        break missingId;
      }

      id = R.id.other_options_btn;
      LinearLayout otherOptionsBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (otherOptionsBtn == null) {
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

      id = R.id.share_location_btn;
      // The only lookup cast to AppCompatImageButton, so the view at share_location_btn must be of
      // that class.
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

      id = R.id.wpt_marker_btn;
      LinearLayout wptMarkerBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptMarkerBtn == null) {
        break missingId;
      }

      id = R.id.wpt_photo_btn;
      LinearLayout wptPhotoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptPhotoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_share_btn;
      LinearLayout wptShareBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wptShareBtn == null) {
        break missingId;
      }

      // The root cast runs last, so a non-LinearLayout root that holds every id fails here with a
      // ClassCastException.
      return new FragmentFeatureDialogBinding((LinearLayout) rootView, locationInfo,
          otherOptionsBtn, qrDistance, qrDistanceContainer, qrIcon, qrSubtitle, qrTitle, routeActions,
          routeFollowBtn, routeInfoBtn, shareLocationBtn, trackActions, trackFollowBtn, trackHideBtn,
          trackInfoBtn, wptActions, wptEditBtn, wptInfo, wptInfoBtn, wptMarkerBtn, wptPhotoBtn,
          wptShareBtn);
    }
    // The message carries the full resource name. For example, if wpt_photo_btn is the first
    // missing view, it ends in "com.misanix.hellaspath:id/wpt_photo_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind's @NonNull promise. getResourceName throws Resources.NotFoundException
    // instead if the id has no name in these resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
