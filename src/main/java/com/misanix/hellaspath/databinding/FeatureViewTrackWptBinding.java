/*
 * Binds the feature_view_track_wpt layout. inflate creates the tree and passes its root to bind,
 * and bind resolves each declared child by id before building the binding through the private
 * constructor. The views are found one by one in a fixed order, and the first absent id stops the
 * process with an exception naming it. The child views include action buttons and a
 * WaypointInfoView alongside the shared header, divider and scroll views.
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
import com.misanix.hellaspath.map.features.WaypointInfoView;

/**
 * All fields are final and set only in the private constructor, so a binding's view references
 * stay fixed for its lifetime.
 */
public final class FeatureViewTrackWptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * Unlike the field with the same id in the user-feature binding, this one is a WaypointInfoView,
   * so this layout's map_poi_info element must be that class or a subclass.
   */
  @NonNull
  public final WaypointInfoView mapPoiInfo;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final MaterialButton poiActionsBtn;

  @NonNull
  public final MaterialButton poiEditBtn;

  @NonNull
  public final MaterialButton poiNavigateBtn;

  @NonNull
  public final MaterialButton poiShareBtn;

  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrSubtitle;

  @NonNull
  public final TextView qrTitle;

  @NonNull
  public final View screem;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Reached only from bind, once every argument has been found non-null.
   */
  private FeatureViewTrackWptBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull View divider2, @NonNull LinearLayout headerLayout,
      @NonNull WaypointInfoView mapPoiInfo, @NonNull LinearLayout poiActions,
      @NonNull MaterialButton poiActionsBtn, @NonNull MaterialButton poiEditBtn,
      @NonNull MaterialButton poiNavigateBtn, @NonNull MaterialButton poiShareBtn,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon,
      @NonNull TextView qrSubtitle, @NonNull TextView qrTitle, @NonNull View screem,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.mapPoiInfo = mapPoiInfo;
    this.poiActions = poiActions;
    this.poiActionsBtn = poiActionsBtn;
    this.poiEditBtn = poiEditBtn;
    this.poiNavigateBtn = poiNavigateBtn;
    this.poiShareBtn = poiShareBtn;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrSubtitle = qrSubtitle;
    this.qrTitle = qrTitle;
    this.screem = screem;
    this.scrollView = scrollView;
  }

  /**
   * Gives back the root handed to bind, cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument inflate with no parent and false, so the returned root is detached.
   */
  @NonNull
  public static FeatureViewTrackWptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewTrackWptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so it can produce matching layout parameters. false keeps
    // it from adding the view, so the add below is the only one.
    View root = inflater.inflate(R.layout.feature_view_track_wpt, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup assigns id before searching, so the statement after the labelled block can name
   * exactly the first child that was not found; later ids are never searched.
   */
  @NonNull
  public static FeatureViewTrackWptBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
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

      // Shared ids such as this one do not collide across layouts, because the search covers only
      // the views under this rootView.
      id = R.id.map_poi_info;
      WaypointInfoView mapPoiInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapPoiInfo == null) {
        break missingId;
      }

      id = R.id.poi_actions;
      LinearLayout poiActions = ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
        break missingId;
      }

      id = R.id.poi_actions_btn;
      MaterialButton poiActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiActionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_edit_btn;
      MaterialButton poiEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiEditBtn == null) {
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

      id = R.id.qr_subtitle;
      TextView qrSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (qrSubtitle == null) {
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

      // Runs only after all lookups succeeded. The root must be a ConstraintLayout, or the cast
      // throws ClassCastException.
      return new FeatureViewTrackWptBinding((ConstraintLayout) rootView, divider1, divider2,
          headerLayout, mapPoiInfo, poiActions, poiActionsBtn, poiEditBtn, poiNavigateBtn,
          poiShareBtn, qrDistance, qrIcon, qrSubtitle, qrTitle, screem, scrollView);
    }
    // getResourceName gives the full name of the failing id, for example a name ending in
    // id/poi_share_btn when that button is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the name rather than the numeric id, so a log shows which view the
    // layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
