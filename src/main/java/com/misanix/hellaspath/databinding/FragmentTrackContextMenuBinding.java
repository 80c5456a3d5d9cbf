/*
 * Binds the fragment_track_context_menu layout's title, title row, menu container and seven action
 * rows to typed fields under a LinearLayout root. inflate builds the hierarchy and passes the root
 * to bind. bind resolves all ten ids in a fixed order and builds the binding only if every one is
 * found. Otherwise it throws, naming the first missing id.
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

/**
 * Every action entry is typed LinearLayout, so each is a row view rather than a button widget. Any
 * behaviour is attached by whoever holds this binding.
 */
public final class FragmentTrackContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each action field holds one row from the layout. The constructor stores them as given, with no
   * listeners set here.
   */
  @NonNull
  public final LinearLayout actionTrackDelete;

  @NonNull
  public final LinearLayout actionTrackExport;

  @NonNull
  public final LinearLayout actionTrackLineStyle;

  @NonNull
  public final LinearLayout actionTrackMarkerStyle;

  @NonNull
  public final LinearLayout actionTrackMove;

  @NonNull
  public final LinearLayout actionTrackRename;

  @NonNull
  public final LinearLayout actionZoomMap;

  /**
   * findChildViewById skips the view it is called on, so context_menu must be a descendant of the
   * root, not the root itself.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Private, so a binding exists only after bind has confirmed all ten children.
   */
  private FragmentTrackContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionTrackDelete, @NonNull LinearLayout actionTrackExport,
      @NonNull LinearLayout actionTrackLineStyle, @NonNull LinearLayout actionTrackMarkerStyle,
      @NonNull LinearLayout actionTrackMove, @NonNull LinearLayout actionTrackRename,
      @NonNull LinearLayout actionZoomMap, @NonNull LinearLayout contextMenu,
      @NonNull TextView title, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionTrackDelete = actionTrackDelete;
    this.actionTrackExport = actionTrackExport;
    this.actionTrackLineStyle = actionTrackLineStyle;
    this.actionTrackMarkerStyle = actionTrackMarkerStyle;
    this.actionTrackMove = actionTrackMove;
    this.actionTrackRename = actionTrackRename;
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
  public static FragmentTrackContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and its layout_ attributes have no
    // container to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root for bind. Attaching afterwards requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_track_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackContextMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // The ten lookups run in field order, and the first null breaks out of this block. If both
    // action_track_move and title are absent, the error names action_track_move.
    missingId: {
      id = R.id.action_track_delete;
      LinearLayout actionTrackDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackDelete == null) {
        break missingId;
      }

      id = R.id.action_track_export;
      LinearLayout actionTrackExport = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackExport == null) {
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

      id = R.id.action_track_move;
      LinearLayout actionTrackMove = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackMove == null) {
        break missingId;
      }

      id = R.id.action_track_rename;
      LinearLayout actionTrackRename = ViewBindings.findChildViewById(rootView, id);
      if (actionTrackRename == null) {
        break missingId;
      }

      id = R.id.action_zoom_map;
      LinearLayout actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      // Looked up like the action rows. A missing container fails bind even if every action row
      // exists.
      id = R.id.context_menu;
      LinearLayout contextMenu = ViewBindings.findChildViewById(rootView, id);
      if (contextMenu == null) {
        break missingId;
      }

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

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentTrackContextMenuBinding((LinearLayout) rootView, actionTrackDelete,
          actionTrackExport, actionTrackLineStyle, actionTrackMarkerStyle, actionTrackMove,
          actionTrackRename, actionZoomMap, contextMenu, title, titleLayout);
    }
    // For example, "com.misanix.hellaspath:id/action_zoom_map" when that entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id always identifies the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
