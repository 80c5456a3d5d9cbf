/*
 * Gives typed access to the views of the feature_view_track layout. inflate builds the view tree
 * from that layout and passes its root to bind, which finds each required child by id and hands
 * them all to the private constructor. A binding therefore exists only once every child it
 * declares has been found, so callers can use the public fields without null checks. If the layout
 * lacks any listed id, bind throws rather than returning a partly filled binding.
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
import com.misanix.hellaspath.ui.RouteProfileView;

/**
 * Instances come only from bind, because the constructor is private; each public field refers to a
 * view inside the tree under rootView, and none is ever reassigned.
 */
public final class FeatureViewTrackBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout because bind casts the root it is given to that
   * class; callers reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrSubtitle;

  @NonNull
  public final TextView qrTitle;

  /**
   * Typed as the app's RouteProfileView, so the layout element carrying this id must be that class
   * or a subclass; a view of another class here makes bind fail with ClassCastException when the
   * lookup result is assigned.
   */
  @NonNull
  public final RouteProfileView routeProfileView;

  @NonNull
  public final View screem;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView trackDetailsAscent;

  @NonNull
  public final MaterialButton trackDetailsBtn;

  @NonNull
  public final TextView trackDetailsDescent;

  @NonNull
  public final TextView trackDetailsDistance;

  @NonNull
  public final TextView trackDetailsDuration;

  @NonNull
  public final MaterialButton trackEditBtn;

  @NonNull
  public final MaterialButton trackExportBtn;

  @NonNull
  public final MaterialButton trackFollowBtn;

  @NonNull
  public final MaterialButton trackHideBtn;

  @NonNull
  public final LinearLayout trackInfo;

  /**
   * Only stores references. All null checks happen in bind before this runs, which is what lets
   * every parameter be marked non-null.
   */
  private FeatureViewTrackBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull View divider2, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout poiActions, @NonNull TextView qrDistance,
      @NonNull AppCompatImageView qrIcon, @NonNull TextView qrSubtitle, @NonNull TextView qrTitle,
      @NonNull RouteProfileView routeProfileView, @NonNull View screem,
      @NonNull NestedScrollView scrollView, @NonNull TextView trackDetailsAscent,
      @NonNull MaterialButton trackDetailsBtn, @NonNull TextView trackDetailsDescent,
      @NonNull TextView trackDetailsDistance, @NonNull TextView trackDetailsDuration,
      @NonNull MaterialButton trackEditBtn, @NonNull MaterialButton trackExportBtn,
      @NonNull MaterialButton trackFollowBtn, @NonNull MaterialButton trackHideBtn,
      @NonNull LinearLayout trackInfo) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.poiActions = poiActions;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrSubtitle = qrSubtitle;
    this.qrTitle = qrTitle;
    this.routeProfileView = routeProfileView;
    this.screem = screem;
    this.scrollView = scrollView;
    this.trackDetailsAscent = trackDetailsAscent;
    this.trackDetailsBtn = trackDetailsBtn;
    this.trackDetailsDescent = trackDetailsDescent;
    this.trackDetailsDistance = trackDetailsDistance;
    this.trackDetailsDuration = trackDetailsDuration;
    this.trackEditBtn = trackEditBtn;
    this.trackExportBtn = trackExportBtn;
    this.trackFollowBtn = trackFollowBtn;
    this.trackHideBtn = trackHideBtn;
    this.trackInfo = trackInfo;
  }

  /**
   * Returns the same object that was passed to bind. It has a parent only if inflate attached it
   * or the caller added it somewhere.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With no container to generate them, the root's
   * layout_ attributes do not become layout parameters, and the caller must add the root to a
   * parent itself.
   */
  @NonNull
  public static FeatureViewTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout parameters suited to that
    // parent without adding the view. The add happens explicitly below, so the root is added at
    // most once.
    View root = inflater.inflate(R.layout.feature_view_track, parent, false);
    // When attachToParent is true, the parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view still throws even though the root may
    // already sit inside the parent.
    return bind(root);
  }

  /**
   * Looks up the children in declaration order inside a labelled block. A successful pass returns
   * from within the block, so the code after it runs only when a lookup failed.
   */
  @NonNull
  public static FeatureViewTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Breaking out of this label skips the constructor call and falls through to the exception,
    // with id still holding the id that failed.
    missingId: {
      id = R.id.divider1;
      // findChildViewById searches the children of rootView and their descendants, never rootView
      // itself. If rootView is not a ViewGroup, every lookup is null, and the error names
      // divider1.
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

      id = R.id.poi_actions;
      LinearLayout poiActions = ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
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

      id = R.id.route_profile_view;
      RouteProfileView routeProfileView = ViewBindings.findChildViewById(rootView, id);
      if (routeProfileView == null) {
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

      id = R.id.track_details_ascent;
      TextView trackDetailsAscent = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsAscent == null) {
        break missingId;
      }

      id = R.id.track_details_btn;
      MaterialButton trackDetailsBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsBtn == null) {
        break missingId;
      }

      id = R.id.track_details_descent;
      TextView trackDetailsDescent = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsDescent == null) {
        break missingId;
      }

      id = R.id.track_details_distance;
      TextView trackDetailsDistance = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsDistance == null) {
        break missingId;
      }

      id = R.id.track_details_duration;
      TextView trackDetailsDuration = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsDuration == null) {
        break missingId;
      }

      id = R.id.track_edit_btn;
      MaterialButton trackEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackEditBtn == null) {
        break missingId;
      }

      id = R.id.track_export_btn;
      MaterialButton trackExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackExportBtn == null) {
        break missingId;
      }

      id = R.id.track_follow_btn;
      MaterialButton trackFollowBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackFollowBtn == null) {
        break missingId;
      }

      id = R.id.track_hide_btn;
      MaterialButton trackHideBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackHideBtn == null) {
        break missingId;
      }

      id = R.id.track_info;
      LinearLayout trackInfo = ViewBindings.findChildViewById(rootView, id);
      if (trackInfo == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. A root of another class throws
      // ClassCastException here, after every lookup has succeeded.
      return new FeatureViewTrackBinding((ConstraintLayout) rootView, divider1, divider2,
          headerLayout, poiActions, qrDistance, qrIcon, qrSubtitle, qrTitle, routeProfileView,
          screem, scrollView, trackDetailsAscent, trackDetailsBtn, trackDetailsDescent,
          trackDetailsDistance, trackDetailsDuration, trackEditBtn, trackExportBtn, trackFollowBtn,
          trackHideBtn, trackInfo);
    }
    // Turns the numeric id into its resource name. For example, if qr_icon is the first missing
    // view, id holds R.id.qr_icon, and the message ends with a name of the form
    // package:id/qr_icon.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends the call with NullPointerException instead of a null result, so a
    // binding never has an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
