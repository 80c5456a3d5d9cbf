/*
 * Binds the fragment_poi_folder_context_menu layout to nine child views under a LinearLayout root.
 * Eight of the views are LinearLayouts and one is a TextView, and all are kept in public final
 * fields. inflate creates the tree and delegates to bind. bind checks each id in turn and builds
 * the instance only once all are found. Otherwise it throws a NullPointerException naming the
 * first absent id, so a caller never holds a binding with a null view.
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

public final class FragmentPoiFolderContextMenuBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as LinearLayout, rather than the View that the
   * ViewBinding interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionFolderDelete;

  @NonNull
  public final LinearLayout actionFolderExport;

  @NonNull
  public final LinearLayout actionFolderMarkerStyle;

  @NonNull
  public final LinearLayout actionFolderMove;

  @NonNull
  public final LinearLayout actionFolderRename;

  @NonNull
  public final LinearLayout actionZoomMap;

  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Private. bind is its only caller and passes views in this parameter order once each lookup has
   * returned non-null.
   */
  private FragmentPoiFolderContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionFolderDelete, @NonNull LinearLayout actionFolderExport,
      @NonNull LinearLayout actionFolderMarkerStyle, @NonNull LinearLayout actionFolderMove,
      @NonNull LinearLayout actionFolderRename, @NonNull LinearLayout actionZoomMap,
      @NonNull LinearLayout contextMenu, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionFolderDelete = actionFolderDelete;
    this.actionFolderExport = actionFolderExport;
    this.actionFolderMarkerStyle = actionFolderMarkerStyle;
    this.actionFolderMove = actionFolderMove;
    this.actionFolderRename = actionFolderRename;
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
  public static FragmentPoiFolderContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no container layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoiFolderContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, because attach is false. Attaching happens below when
    // attachToParent is true, and then parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_poi_folder_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoiFolderContextMenuBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding the failed id. For example, if
    // action_folder_move is missing, id is R.id.action_folder_move when the throw is reached, and
    // the message names it.
    missingId: {
      id = R.id.action_folder_delete;
      LinearLayout actionFolderDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderDelete == null) {
        break missingId;
      }

      id = R.id.action_folder_export;
      LinearLayout actionFolderExport = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderExport == null) {
        break missingId;
      }

      id = R.id.action_folder_marker_style;
      LinearLayout actionFolderMarkerStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderMarkerStyle == null) {
        break missingId;
      }

      id = R.id.action_folder_move;
      LinearLayout actionFolderMove = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderMove == null) {
        break missingId;
      }

      id = R.id.action_folder_rename;
      LinearLayout actionFolderRename = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderRename == null) {
        break missingId;
      }

      // The ids are checked strictly in the order written, so when several are absent only the
      // earliest one is reported.
      id = R.id.action_zoom_map;
      LinearLayout actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      id = R.id.context_menu;
      LinearLayout contextMenu = ViewBindings.findChildViewById(rootView, id);
      if (contextMenu == null) {
        break missingId;
      }

      id = R.id.title;
      // The generic lookup is cast to TextView on assignment. A view with this id of another type
      // throws ClassCastException here rather than the missing-view NullPointerException.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout runs after all nine lookups, so a root of another type passes
      // every id check and then throws ClassCastException.
      return new FragmentPoiFolderContextMenuBinding((LinearLayout) rootView, actionFolderDelete,
          actionFolderExport, actionFolderMarkerStyle, actionFolderMove, actionFolderRename,
          actionZoomMap, contextMenu, title, titleLayout);
    }
    // Reached only after a break. getResourceName turns id into package:type/entry, and throws
    // Resources.NotFoundException if id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
