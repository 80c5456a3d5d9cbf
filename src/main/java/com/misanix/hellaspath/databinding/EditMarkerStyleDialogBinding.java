/*
 * Binds the marker style dialog layout: a ScrollView root with ten required children. These are
 * two ColorButtons, a RecyclerView, an ImageView, two spinners, a CheckBox, two LinearLayouts and
 * a MarkerStylePreview. Callers inflate through one of the inflate overloads, or pass an existing
 * tree to bind. bind looks up each child once and builds the binding only when all are present.
 * The result exposes them as public final fields so callers never repeat the lookups.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.MarkerStylePreview;

public final class EditMarkerStyleDialogBinding implements ViewBinding {
  private final ScrollView rootView;

  public final ColorButton btnLabelColorBack;

  public final ColorButton btnLabelColorFront;

  /**
   * Only the view reference is held; nothing here sets an adapter or layout manager on it.
   */
  public final RecyclerView favorites;

  public final ImageView icon;

  public final Spinner iconSizeSpinner;

  public final LinearLayout labelGroup;

  public final CheckBox labelShow;

  public final Spinner labelSizeSpinner;

  public final MarkerStylePreview preview;

  public final LinearLayout recentIconsLayout;

  /**
   * The private constructor is reached only from bind, after every argument has been checked for
   * null.
   */
  private EditMarkerStyleDialogBinding(ScrollView rootView, ColorButton btnLabelColorBack,
      ColorButton btnLabelColorFront, RecyclerView favorites, ImageView icon,
      Spinner iconSizeSpinner, LinearLayout labelGroup, CheckBox labelShow,
      Spinner labelSizeSpinner, MarkerStylePreview preview, LinearLayout recentIconsLayout) {
    this.rootView = rootView;
    this.btnLabelColorBack = btnLabelColorBack;
    this.btnLabelColorFront = btnLabelColorFront;
    this.favorites = favorites;
    this.icon = icon;
    this.iconSizeSpinner = iconSizeSpinner;
    this.labelGroup = labelGroup;
    this.labelShow = labelShow;
    this.labelSizeSpinner = labelSizeSpinner;
    this.preview = preview;
    this.recentIconsLayout = recentIconsLayout;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static EditMarkerStyleDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditMarkerStyleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation uses parent for layout params but never attaches, so the root returned here is the
    // layout root. A true attachToParent then requires parent to be non-null.
    View root = inflater.inflate(R.layout.edit_marker_style_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditMarkerStyleDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this block, bypassing the constructor and reaching the throw
    // below.
    missingId: {
      id = R.id.btn_label_color_back;
      ColorButton btnLabelColorBack = ViewBindings.findChildViewById(rootView, id);
      if (btnLabelColorBack == null) {
        break missingId;
      }

      id = R.id.btn_label_color_front;
      ColorButton btnLabelColorFront = ViewBindings.findChildViewById(rootView, id);
      if (btnLabelColorFront == null) {
        break missingId;
      }

      id = R.id.favorites;
      // The generic lookup is cast to RecyclerView at this assignment, so a view of another class
      // under favorites throws ClassCastException here.
      RecyclerView favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_size_spinner;
      Spinner iconSizeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (iconSizeSpinner == null) {
        break missingId;
      }

      id = R.id.label_group;
      LinearLayout labelGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelGroup == null) {
        break missingId;
      }

      id = R.id.label_show;
      CheckBox labelShow = ViewBindings.findChildViewById(rootView, id);
      if (labelShow == null) {
        break missingId;
      }

      id = R.id.label_size_spinner;
      Spinner labelSizeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (labelSizeSpinner == null) {
        break missingId;
      }

      id = R.id.preview;
      MarkerStylePreview preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.recent_icons_layout;
      LinearLayout recentIconsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentIconsLayout == null) {
        break missingId;
      }

      // The ScrollView cast is the last check, so a layout with a different root type fails only
      // after all ten children were found.
      return new EditMarkerStyleDialogBinding((ScrollView) rootView, btnLabelColorBack,
          btnLabelColorFront, favorites, icon, iconSizeSpinner, labelGroup, labelShow,
          labelSizeSpinner, preview, recentIconsLayout);
    }
    // Only the first missing id in lookup order is reported, for example btn_label_color_back if
    // every child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
