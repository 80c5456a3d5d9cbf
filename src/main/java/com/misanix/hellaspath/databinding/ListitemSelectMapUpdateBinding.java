/*
 * Binds a map-update row that pairs title and subtitle texts with a checkbox beneath a
 * LinearLayout root. inflate builds listitem_select_map_update and routes the root through bind,
 * which also accepts rows created elsewhere. bind checks map_subtitle, map_title and
 * map_update_check_box in that order. It throws for the first one that is absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectMapUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  /**
   * Bound to map_update_check_box. The holder exposes it without setting its state or listeners.
   */
  @NonNull
  public final CheckBox mapUpdateCheckBox;

  private ListitemSelectMapUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mapSubtitle, @NonNull TextView mapTitle,
      @NonNull CheckBox mapUpdateCheckBox) {
    this.rootView = rootView;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
    this.mapUpdateCheckBox = mapUpdateCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind received, typed as LinearLayout. This is the view to add to a list or
    // container.
    return rootView;
  }

  @NonNull
  public static ListitemSelectMapUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMapUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_map_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMapUpdateBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.map_subtitle;
      TextView mapSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapSubtitle == null) {
        break missingId;
      }

      id = R.id.map_title;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      // This is the last lookup, and control reaches the constructor below only when it succeeds.
      // Otherwise the break leaves the block with id equal to map_update_check_box.
      id = R.id.map_update_check_box;
      CheckBox mapUpdateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (mapUpdateCheckBox == null) {
        break missingId;
      }

      return new ListitemSelectMapUpdateBinding((LinearLayout) rootView, mapSubtitle, mapTitle,
          mapUpdateCheckBox);
    }
    // getResourceName yields a package:type/entry string, for example one ending in id/map_title
    // when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
