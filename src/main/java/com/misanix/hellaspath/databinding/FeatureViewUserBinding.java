/*
 * Builds a typed holder for the views of the feature_view_user layout. The two inflate overloads
 * create the view tree, and either path ends in bind, which checks every required child by id in a
 * fixed order before calling the private constructor. The holder thus guarantees non-null fields
 * once it exists. The first id not found aborts binding with an exception that carries its
 * resource name. Because the constructor is private, inflate and bind are the only ways to obtain
 * an instance.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

/**
 * Each instance wraps one inflated or supplied tree; binding the same root again yields a new
 * object referring to the same views.
 */
public final class FeatureViewUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * Here map_poi_info is read as a plain LinearLayout, while the waypoint binding reads the same
   * id as a WaypointInfoView; each binding looks only inside its own root, so the type must match
   * this layout's element.
   */
  @NonNull
  public final LinearLayout mapPoiInfo;

  @NonNull
  public final LinearLayout poiActions;

  /**
   * The three poi_details TextViews are required like the rest, so a layout variant that drops any
   * of them makes bind throw.
   */
  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final TextView poiDetailsLastUpdate;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final MaterialButton poiMsgBtn;

  @NonNull
  public final MaterialButton poiNavigateBtn;

  @NonNull
  public final MaterialButton poiShareBtn;

  @NonNull
  public final MaterialButton poiStopBtn;

  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrTitle;

  @NonNull
  public final View screem;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Stores the already checked views without further validation, in the same order the lookups
   * ran.
   */
  private FeatureViewUserBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull View divider2, @NonNull LinearLayout headerLayout, @NonNull LinearLayout mapPoiInfo,
      @NonNull LinearLayout poiActions, @NonNull TextView poiDetailsAltitudeValue,
      @NonNull TextView poiDetailsLastUpdate, @NonNull TextView poiDetailsLocationValue,
      @NonNull MaterialButton poiMsgBtn, @NonNull MaterialButton poiNavigateBtn,
      @NonNull MaterialButton poiShareBtn, @NonNull MaterialButton poiStopBtn,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon, @NonNull TextView qrTitle,
      @NonNull View screem, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.mapPoiInfo = mapPoiInfo;
    this.poiActions = poiActions;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsLastUpdate = poiDetailsLastUpdate;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiMsgBtn = poiMsgBtn;
    this.poiNavigateBtn = poiNavigateBtn;
    this.poiShareBtn = poiShareBtn;
    this.poiStopBtn = poiStopBtn;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrTitle = qrTitle;
    this.screem = screem;
    this.scrollView = scrollView;
  }

  /**
   * Exposes the ConstraintLayout that bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, which leaves placing the root to the caller.
   */
  @NonNull
  public static FeatureViewUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from adding the root, while a non-null parent still shapes its
    // layout parameters; adding then happens at most once, just below.
    View root = inflater.inflate(R.layout.feature_view_user, parent, false);
    // This branch needs a non-null parent, since it calls addView on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id and then searches. On the first null, control leaves the labelled block,
   * and the code after it reports that id; the ids after it are never looked up.
   */
  @NonNull
  public static FeatureViewUserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // divider1 is searched first, so it is also the id reported when rootView has no children to
      // search.
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // A view of a class other than LinearLayout under this id fails with ClassCastException on
      // assignment, not with the missing-view exception.
      id = R.id.map_poi_info;
      LinearLayout mapPoiInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapPoiInfo == null) {
        break missingId;
      }

      id = R.id.poi_actions;
      LinearLayout poiActions = ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
        break missingId;
      }

      id = R.id.poi_details_altitude_value;
      TextView poiDetailsAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAltitudeValue == null) {
        break missingId;
      }

      id = R.id.poi_details_last_update;
      TextView poiDetailsLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLastUpdate == null) {
        break missingId;
      }

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
        break missingId;
      }

      id = R.id.poi_msg_btn;
      MaterialButton poiMsgBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiMsgBtn == null) {
        break missingId;
      }

      id = R.id.poi_navigate_btn;
      MaterialButton poiNavigateBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiNavigateBtn == null) {
        break missingId;
      }

      id = R.id.poi_share_btn;
      MaterialButton poiShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiShareBtn == null) {
        break missingId;
      }

      id = R.id.poi_stop_btn;
      MaterialButton poiStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiStopBtn == null) {
        break missingId;
      }

      id = R.id.qr_distance;
      TextView qrDistance = ViewBindings.findChildViewById(rootView, id);
      if (qrDistance == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      AppCompatImageView qrIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.qr_title;
      TextView qrTitle = ViewBindings.findChildViewById(rootView, id);
      if (qrTitle == null) {
        break missingId;
      }

      id = R.id.screem;
      View screem = ViewBindings.findChildViewById(rootView, id);
      if (screem == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast to ConstraintLayout here, and a
      // root of any other class throws ClassCastException.
      return new FeatureViewUserBinding((ConstraintLayout) rootView, divider1, divider2,
          headerLayout, mapPoiInfo, poiActions, poiDetailsAltitudeValue, poiDetailsLastUpdate,
          poiDetailsLocationValue, poiMsgBtn, poiNavigateBtn, poiShareBtn, poiStopBtn, qrDistance,
          qrIcon, qrTitle, screem, scrollView);
    }
    // Maps the stored id to its resource name; for example, a missing poi_stop_btn yields a name
    // ending in id/poi_stop_btn.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with NullPointerException keeps the non-null contract of the fields: no binding is
    // returned unless every view exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
