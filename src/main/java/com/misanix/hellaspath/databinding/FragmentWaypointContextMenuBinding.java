/*
 * Wraps the view tree of the waypoint context menu and exposes its title row and its four action
 * rows as typed, non-null fields. A caller gets a binding in one of two ways: it calls one of the
 * inflate methods, which build the tree from the layout resource, or it hands an already inflated
 * root to bind. Both paths end in bind, which looks up each child by id and stops at the first one
 * it cannot find. The root LinearLayout is also stored as contextMenu, so those two references
 * point at one view.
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

public final class FragmentWaypointContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionEdit;

  @NonNull
  public final LinearLayout actionMarkerStyle;

  @NonNull
  public final LinearLayout actionZoomMap;

  /**
   * Set from the root itself, not from a child lookup, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentWaypointContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionEdit,
      @NonNull LinearLayout actionMarkerStyle, @NonNull LinearLayout actionZoomMap,
      @NonNull LinearLayout contextMenu, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.actionMarkerStyle = actionMarkerStyle;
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
  public static FragmentWaypointContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaypointContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from parent without
    // attaching the root. Attaching is left to addView below, and a true attachToParent therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_waypoint_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaypointContextMenuBinding bind(@NonNull View rootView) {
    // id is set before every lookup so that, after a break, it still holds the view that was not
    // found. For example, if action_edit is absent, the block exits with id equal to
    // R.id.action_edit.
    int id;
    missingId: {
      id = R.id.action_delete;
      LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_edit;
      LinearLayout actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      id = R.id.action_marker_style;
      LinearLayout actionMarkerStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionMarkerStyle == null) {
        break missingId;
      }

      id = R.id.action_zoom_map;
      LinearLayout actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      // No lookup happens here, so this step cannot fail for a missing id. A root that is not a
      // LinearLayout fails this cast with ClassCastException.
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

      return new FragmentWaypointContextMenuBinding((LinearLayout) rootView, actionDelete,
          actionEdit, actionMarkerStyle, actionZoomMap, contextMenu, title, titleLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message. The checks run in a fixed order, so only the first
    // missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
