/*
 * Keeps direct references to the ten required child views of the feature_view_route layout
 * together with its ConstraintLayout root. Callers obtain it through inflate, which inflates the
 * layout, attaches it to the parent if asked, and hands the root to bind. bind resolves each child
 * by id in a fixed order and returns the binding only if every lookup succeeds; otherwise it
 * throws, naming the first missing id. The fields are final and stay tied to that one inflated
 * tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FeatureViewRouteBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; its type matches the cast bind applies to the root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider1;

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

  @NonNull
  public final MaterialButton routeDetailsBtn;

  @NonNull
  public final MaterialButton routeFollowBtn;

  @NonNull
  public final View screem;

  /**
   * Reachable only from bind, so every argument has already been checked for null before it is
   * stored.
   */
  private FeatureViewRouteBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout poiActions,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon,
      @NonNull TextView qrSubtitle, @NonNull TextView qrTitle,
      @NonNull MaterialButton routeDetailsBtn, @NonNull MaterialButton routeFollowBtn,
      @NonNull View screem) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.headerLayout = headerLayout;
    this.poiActions = poiActions;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrSubtitle = qrSubtitle;
    this.qrTitle = qrTitle;
    this.routeDetailsBtn = routeDetailsBtn;
    this.routeFollowBtn = routeFollowBtn;
    this.screem = screem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureViewRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root itself. The parent,
    // when present, only supplies layout params, and a true attachToParent needs it to be non-null
    // for addView.
    View root = inflater.inflate(R.layout.feature_view_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureViewRouteBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when the block is left early it holds the id that failed.
    int id;
    // Any null lookup breaks to the error path below. Falling through to the return means all ten
    // children were found.
    missingId: {
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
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

      id = R.id.route_details_btn;
      MaterialButton routeDetailsBtn = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailsBtn == null) {
        break missingId;
      }

      id = R.id.route_follow_btn;
      MaterialButton routeFollowBtn = ViewBindings.findChildViewById(rootView, id);
      if (routeFollowBtn == null) {
        break missingId;
      }

      id = R.id.screem;
      View screem = ViewBindings.findChildViewById(rootView, id);
      if (screem == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when all children
      // are present.
      return new FeatureViewRouteBinding((ConstraintLayout) rootView, divider1, headerLayout,
          poiActions, qrDistance, qrIcon, qrSubtitle, qrTitle, routeDetailsBtn, routeFollowBtn,
          screem);
    }
    // Converts the id to its package:type/entry name for the message. Because checks stop at the
    // first failure, missing both qr_title and screem reports only qr_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
