/*
 * Binds the feature_view_location layout, a ConstraintLayout holding twelve required children,
 * among them a SatelliteStatusView from this app's ui package and a NestedScrollView. inflate
 * builds the tree and forwards it to bind. bind looks up each child in alphabetical field order,
 * from coordinates_btn to share_location_btn, and constructs the holder only when all are present.
 * A missing id ends the walk at once and is reported by resource name, so one call reveals at most
 * one missing view. The binding keeps references only.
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
import com.misanix.hellaspath.ui.SatelliteStatusView;

public final class FeatureViewLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView, not a button class; the layout must declare coordinates_btn as
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView coordinatesBtn;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout mapPoiInfo;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrTitle;

  /**
   * satelliteGraph uses the app's own SatelliteStatusView, so the layout must inflate that custom
   * view for this field to bind.
   */
  @NonNull
  public final SatelliteStatusView satelliteGraph;

  @NonNull
  public final View screem;

  /**
   * scrollView is required like the rest; a layout without scroll_view fails bind even though
   * nothing else here depends on it.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialButton shareLocationBtn;

  /**
   * bind is the only caller, and it passes the cast root plus twelve checked children.
   */
  private FeatureViewLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView coordinatesBtn, @NonNull View divider2,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout mapPoiInfo,
      @NonNull TextView poiDetailsAltitudeValue, @NonNull TextView poiDetailsLocationValue,
      @NonNull AppCompatImageView qrIcon, @NonNull TextView qrTitle,
      @NonNull SatelliteStatusView satelliteGraph, @NonNull View screem,
      @NonNull NestedScrollView scrollView, @NonNull MaterialButton shareLocationBtn) {
    this.rootView = rootView;
    this.coordinatesBtn = coordinatesBtn;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.mapPoiInfo = mapPoiInfo;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.qrIcon = qrIcon;
    this.qrTitle = qrTitle;
    this.satelliteGraph = satelliteGraph;
    this.screem = screem;
    this.scrollView = scrollView;
    this.shareLocationBtn = shareLocationBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureViewLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params but nothing is attached here; attachToParent true adds the
    // root below and then requires parent to be non-null.
    View root = inflater.inflate(R.layout.feature_view_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureViewLocationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is reassigned before every lookup, so after a break it holds the id of the first missing
    // view.
    missingId: {
      id = R.id.coordinates_btn;
      AppCompatImageView coordinatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesBtn == null) {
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

      id = R.id.map_poi_info;
      LinearLayout mapPoiInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapPoiInfo == null) {
        break missingId;
      }

      id = R.id.poi_details_altitude_value;
      TextView poiDetailsAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAltitudeValue == null) {
        break missingId;
      }

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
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

      id = R.id.satellite_graph;
      // The declared type of the local drives the cast from findChildViewById, so a
      // satellite_graph view of another class throws ClassCastException instead of the
      // missing-view error.
      SatelliteStatusView satelliteGraph = ViewBindings.findChildViewById(rootView, id);
      if (satelliteGraph == null) {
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

      id = R.id.share_location_btn;
      MaterialButton shareLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLocationBtn == null) {
        break missingId;
      }

      // All twelve children were found; the root must be a ConstraintLayout for this cast to
      // succeed.
      return new FeatureViewLocationBinding((ConstraintLayout) rootView, coordinatesBtn, divider2,
          headerLayout, mapPoiInfo, poiDetailsAltitudeValue, poiDetailsLocationValue, qrIcon,
          qrTitle, satelliteGraph, screem, scrollView, shareLocationBtn);
    }
    // For example, if only share_location_btn is missing, every earlier check passes and this
    // reports com.misanix.hellaspath:id/share_location_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
