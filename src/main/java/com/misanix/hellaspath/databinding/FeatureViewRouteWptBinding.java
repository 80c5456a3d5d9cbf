/*
 * Keeps direct references to the twenty required child views of the feature_view_route_wpt layout
 * plus its ConstraintLayout root. The one-argument inflate forwards to the three-argument one,
 * which inflates the layout without attaching it, adds it to the parent only on request, and
 * passes the root to bind. bind looks up each child by id in a fixed order and either builds the
 * binding or throws, naming the first id that was not found. After construction, every field is
 * final and non-null and points into the single tree returned by getRoot.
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

public final class FeatureViewRouteWptBinding implements ViewBinding {
  /**
   * Root of the inflated tree, available through getRoot; bind casts the root view to
   * ConstraintLayout before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields below are the children bind located. All of them are required, so a layout
   * variant lacking any one of them cannot be bound.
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
  public final TextView poiDetailsDescription;

  @NonNull
  public final LinearLayout poiDetailsDescriptionLayout;

  @NonNull
  public final LinearLayout poiDetailsFolderLayout;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final TextView poiDetailsMountainValue;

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
   * Private, so the only caller is bind, which passes references it has already checked for null;
   * the constructor simply stores them.
   */
  private FeatureViewRouteWptBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView coordinatesBtn, @NonNull View divider1, @NonNull View divider2,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout mapPoiInfo,
      @NonNull LinearLayout poiActions, @NonNull TextView poiDetailsAltitudeValue,
      @NonNull TextView poiDetailsDescription,
      @NonNull LinearLayout poiDetailsDescriptionLayout,
      @NonNull LinearLayout poiDetailsFolderLayout,
      @NonNull TextView poiDetailsLocationValue, @NonNull TextView poiDetailsMountainValue,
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
    this.poiDetailsDescription = poiDetailsDescription;
    this.poiDetailsDescriptionLayout = poiDetailsDescriptionLayout;
    this.poiDetailsFolderLayout = poiDetailsFolderLayout;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsMountainValue = poiDetailsMountainValue;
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
   * Returns the same view that bind was given, which is the view inflate attaches to the parent
   * when requested.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureViewRouteWptBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the returned root and cannot rely on
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureViewRouteWptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the layout root rather than the parent.
    // The parent, if non-null, still provides layout params for that root.
    View root = inflater.inflate(R.layout.feature_view_route_wpt, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureViewRouteWptBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so on an early exit it identifies the first view that was not
    // found.
    int id;
    // Every null result breaks out of this labeled block to the throw below. Only when all twenty
    // lookups succeed does control reach the return.
    missingId: {
      id = R.id.coordinates_btn;
      // The declared local type drives findChildViewById's generic return, so a view with this id
      // but of a different class throws ClassCastException here.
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

      id = R.id.poi_details_description;
      TextView poiDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDescription == null) {
        break missingId;
      }

      // This layout and the description text view above it are looked up separately, and both must
      // be present even though they may be nested.
      id = R.id.poi_details_description_layout;
      LinearLayout poiDetailsDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_folder_layout;
      LinearLayout poiDetailsFolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsFolderLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
        break missingId;
      }

      id = R.id.poi_details_mountain_value;
      TextView poiDetailsMountainValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsMountainValue == null) {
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

      // The root must itself be a ConstraintLayout; otherwise this cast throws ClassCastException
      // after all the lookups have succeeded.
      return new FeatureViewRouteWptBinding((ConstraintLayout) rootView, coordinatesBtn, divider1,
          divider2, headerLayout, mapPoiInfo, poiActions, poiDetailsAltitudeValue,
          poiDetailsDescription, poiDetailsDescriptionLayout, poiDetailsFolderLayout,
          poiDetailsLocationValue, poiDetailsMountainValue, poiNavigateBtn, poiShareBtn,
          qrDistance, qrIcon, qrSubtitle, qrTitle, screem, scrollView);
    }
    // getResourceName maps the id to its package:type/entry form, so a missing
    // poi_details_folder_layout gives a message ending in id/poi_details_folder_layout. The local
    // shares the label's name, which Java allows because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first failure in the fixed order is reported. If poi_details_description and
    // scroll_view are both absent, the message names poi_details_description.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
