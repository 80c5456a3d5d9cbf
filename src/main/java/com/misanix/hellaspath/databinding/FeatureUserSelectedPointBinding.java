/*
 * Binds the ten required children of the feature_user_selected_point layout, a ConstraintLayout,
 * to public final fields. inflate creates the tree and calls bind. bind resolves the children in a
 * fixed order: divider1, header_layout, poi_actions, the add, navigate and share buttons,
 * qr_distance, qr_icon, qr_title, screem. It builds the holder only when every one is found. The
 * first id that fails is thrown by resource name, so a layout edit that drops several ids surfaces
 * them one call at a time.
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

public final class FeatureUserSelectedPointBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * divider1 and screem are typed as plain View, so only View methods are available on them.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * poiActions and the three MaterialButton fields are looked up separately, so removing a button
   * from the layout fails bind even if poi_actions stays.
   */
  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final MaterialButton poiAddBtn;

  @NonNull
  public final MaterialButton poiNavigateBtn;

  @NonNull
  public final MaterialButton poiShareBtn;

  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrTitle;

  @NonNull
  public final View screem;

  /**
   * Private: only bind calls it, after all ten lookups have returned non-null views.
   */
  private FeatureUserSelectedPointBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider1, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout poiActions, @NonNull MaterialButton poiAddBtn,
      @NonNull MaterialButton poiNavigateBtn, @NonNull MaterialButton poiShareBtn,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon,
      @NonNull TextView qrTitle, @NonNull View screem) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.headerLayout = headerLayout;
    this.poiActions = poiActions;
    this.poiAddBtn = poiAddBtn;
    this.poiNavigateBtn = poiNavigateBtn;
    this.poiShareBtn = poiShareBtn;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrTitle = qrTitle;
    this.screem = screem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureUserSelectedPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureUserSelectedPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but false still applies the parent's layout params. The addView
    // below then attaches only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.feature_user_selected_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureUserSelectedPointBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step overwrites id before its lookup, so when the block is left early id names exactly
    // the view that was not found.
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

      id = R.id.poi_add_btn;
      // findChildViewById is generic, so the declared type of the local sets the expected class. A
      // view with this id but another class fails with ClassCastException rather than the
      // missing-view message.
      MaterialButton poiAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiAddBtn == null) {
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

      // The root cast assumes the layout root is a ConstraintLayout, matching the return type of
      // getRoot.
      return new FeatureUserSelectedPointBinding((ConstraintLayout) rootView, divider1,
          headerLayout, poiActions, poiAddBtn, poiNavigateBtn, poiShareBtn, qrDistance, qrIcon,
          qrTitle, screem);
    }
    // getResourceName turns the int id into package:id/name text, for example
    // com.misanix.hellaspath:id/poi_share_btn when the share button is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
