/*
 * Binds a map-selection row of three text views (header, subtitle and title) beneath a
 * LinearLayout root. Rows come either from inflate, which builds listitem_select_map, or from a
 * caller passing an existing view to bind. In both cases bind performs the id lookups once. The
 * holder keeps the resulting references in final fields.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * mapHeader, mapSubtitle and mapTitle are all TextViews, so only their ids tell them apart.
   * Swapping those ids in the layout would still bind without an error.
   */
  @NonNull
  public final TextView mapHeader;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  private ListitemSelectMapBinding(@NonNull LinearLayout rootView, @NonNull TextView mapHeader,
      @NonNull TextView mapSubtitle, @NonNull TextView mapTitle) {
    this.rootView = rootView;
    this.mapHeader = mapHeader;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload called with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMapBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.map_header;
      TextView mapHeader = ViewBindings.findChildViewById(rootView, id);
      if (mapHeader == null) {
        break missingId;
      }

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

      // Reached only after all three lookups succeeded, so every field of the new holder is
      // non-null.
      return new ListitemSelectMapBinding((LinearLayout) rootView, mapHeader, mapSubtitle, mapTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
