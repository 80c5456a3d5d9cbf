/*
 * Binds the fragment_active_track_context_menu layout: a LinearLayout root holding five action
 * rows, a title and a title row. bind looks up seven children and reuses the root itself as the
 * contextMenu field, so the constructor receives the same object twice. inflate builds the tree
 * and defers to bind; any missing child makes bind throw a NullPointerException naming that
 * child's id.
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

public final class FragmentActiveTrackContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionSave;

  @NonNull
  public final LinearLayout actionTrackLineStyle;

  @NonNull
  public final LinearLayout actionTrackMarkerStyle;

  @NonNull
  public final LinearLayout actionZoomMap;

  /**
   * Holds the same object as rootView, so contextMenu and getRoot() can be used interchangeably.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentActiveTrackContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionSave,
      @NonNull LinearLayout actionTrackLineStyle, @NonNull LinearLayout actionTrackMarkerStyle,
      @NonNull LinearLayout actionZoomMap, @NonNull LinearLayout contextMenu,
      @NonNull TextView title, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionSave = actionSave;
    this.actionTrackLineStyle = actionTrackLineStyle;
    this.actionTrackMarkerStyle = actionTrackMarkerStyle;
    this.actionZoomMap = actionZoomMap;
    this.contextMenu = contextMenu;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActiveTrackContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActiveTrackContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation so that bind gets the layout root rather than the parent;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_active_track_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActiveTrackContextMenuBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id, which is reported below.
    int id;
    // Checks run in declaration order: the five action rows, then title, then title_layout, so the
    // first absent one in that order is the one reported.
    missingId: {
      id = R.id.action_delete;
      LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_save;
      LinearLayout actionSave = ViewBindings.findChildViewById(rootView, id);
      if (actionSave == null) {
        break missingId;
      }

      id = R.id.action_track_line_style;
      LinearLayout actionTrackLineStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackLineStyle == null) {
        break missingId;
      }

      id = R.id.action_track_marker_style;
      LinearLayout actionTrackMarkerStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackMarkerStyle == null) {
        break missingId;
      }

      id = R.id.action_zoom_map;
      LinearLayout actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than a child lookup, so it needs no null check and
      // cannot trigger the missing-view report; a root that is not a LinearLayout throws
      // ClassCastException here, before title and title_layout are checked.
      LinearLayout contextMenu = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new FragmentActiveTrackContextMenuBinding((LinearLayout) rootView, actionDelete,
          actionSave, actionTrackLineStyle, actionTrackMarkerStyle, actionZoomMap, contextMenu,
          title, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
