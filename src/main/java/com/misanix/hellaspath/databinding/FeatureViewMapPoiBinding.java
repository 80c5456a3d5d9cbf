/*
 * Keeps direct references to the views of the feature_view_map_poi layout so callers can reach
 * them without searching the tree again. The only ways to get an instance are the static inflate
 * overloads and bind. The one-argument inflate delegates to the three-argument one, which inflates
 * the layout, optionally attaches it, and passes the root to bind. bind looks up each required
 * child by id in a fixed order, then either builds the binding or throws, naming the first id it
 * could not find. Every field is final and points into the single tree whose root getRoot returns.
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

public final class FeatureViewMapPoiBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot; its type is ConstraintLayout
   * because bind casts the root view to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is a required child that bind found. None can be null after
   * construction, because bind throws before calling the constructor if any lookup fails.
   */
  @NonNull
  public final AppCompatImageView coordinatesBtn;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout mapPoiInfo;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final TextView poiDetailsMunicipality;

  @NonNull
  public final TextView poiDetailsPrefecture;

  @NonNull
  public final MaterialButton poiLinkButton;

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
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores each reference.
   */
  private FeatureViewMapPoiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView coordinatesBtn, @NonNull View divider1, @NonNull View divider2,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout mapPoiInfo,
      @NonNull LinearLayout poiActions, @NonNull TextView poiDetailsAltitudeValue,
      @NonNull TextView poiDetailsLocationValue, @NonNull TextView poiDetailsMunicipality,
      @NonNull TextView poiDetailsPrefecture, @NonNull MaterialButton poiLinkButton,
      @NonNull MaterialButton poiNavigateBtn, @NonNull MaterialButton poiShareBtn,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon,
      @NonNull TextView qrSubtitle, @NonNull TextView qrTitle, @NonNull View screem,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.coordinatesBtn = coordinatesBtn;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.mapPoiInfo = mapPoiInfo;
    this.poiActions = poiActions;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsMunicipality = poiDetailsMunicipality;
    this.poiDetailsPrefecture = poiDetailsPrefecture;
    this.poiLinkButton = poiLinkButton;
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
   * Returns the view bind received, which is also the view inflate adds to the parent when
   * attaching is requested.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureViewMapPoiBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached;
    // the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewMapPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here only so it can supply layout params, and attachToRoot is always
    // false. This way the inflater returns the layout's own root rather than the parent, and that
    // root is what bind needs.
    View root = inflater.inflate(R.layout.feature_view_map_poi, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureViewMapPoiBinding bind(@NonNull View rootView) {
    // Each step sets the id before its lookup, so after a break this variable still names the view
    // that was missing.
    int id;
    // A failed lookup breaks out of this labeled block straight to the error path. Reaching the
    // return at its end means all nineteen children were found.
    missingId: {
      id = R.id.coordinates_btn;
      // The local's declared type fixes the type findChildViewById returns. A view that has this
      // id but is of another class therefore fails here with ClassCastException instead of being
      // skipped.
      AppCompatImageView coordinatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesBtn == null) {
        break missingId;
      }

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

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
        break missingId;
      }

      id = R.id.poi_details_municipality;
      TextView poiDetailsMunicipality = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsMunicipality == null) {
        break missingId;
      }

      id = R.id.poi_details_prefecture;
      TextView poiDetailsPrefecture = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPrefecture == null) {
        break missingId;
      }

      id = R.id.poi_link_button;
      MaterialButton poiLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (poiLinkButton == null) {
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

      // The root itself must be a ConstraintLayout; any other root type throws ClassCastException
      // here, even when every child exists.
      return new FeatureViewMapPoiBinding((ConstraintLayout) rootView, coordinatesBtn, divider1,
          divider2, headerLayout, mapPoiInfo, poiActions, poiDetailsAltitudeValue,
          poiDetailsLocationValue, poiDetailsMunicipality, poiDetailsPrefecture, poiLinkButton,
          poiNavigateBtn, poiShareBtn, qrDistance, qrIcon, qrSubtitle, qrTitle, screem,
          scrollView);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing divider2
    // gives a message ending in id/divider2. The local can share the label's name because Java
    // keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Checks run in a fixed order, so if both divider1 and scroll_view are absent, only divider1
    // is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
