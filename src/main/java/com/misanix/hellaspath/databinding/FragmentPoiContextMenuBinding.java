/*
 * Binds the fragment_poi_context_menu layout to nine child views (eight LinearLayouts and one
 * TextView), held under a LinearLayout root. Callers either inflate the layout, which ends in
 * bind, or pass an existing tree to bind directly. bind looks each id up in a fixed order and
 * throws a NullPointerException naming the first id it cannot find. So every instance it returns
 * has all nine views set.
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

public final class FragmentPoiContextMenuBinding implements ViewBinding {
  /**
   * Private. getRoot exposes it as a LinearLayout, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionPoiDelete;

  @NonNull
  public final LinearLayout actionPoiEdit;

  @NonNull
  public final LinearLayout actionPoiExport;

  @NonNull
  public final LinearLayout actionPoiMarkerStyle;

  @NonNull
  public final LinearLayout actionPoiMove;

  @NonNull
  public final LinearLayout actionZoomMap;

  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentPoiContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionPoiDelete, @NonNull LinearLayout actionPoiEdit,
      @NonNull LinearLayout actionPoiExport, @NonNull LinearLayout actionPoiMarkerStyle,
      @NonNull LinearLayout actionPoiMove, @NonNull LinearLayout actionZoomMap,
      @NonNull LinearLayout contextMenu, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionPoiDelete = actionPoiDelete;
    this.actionPoiEdit = actionPoiEdit;
    this.actionPoiExport = actionPoiExport;
    this.actionPoiMarkerStyle = actionPoiMarkerStyle;
    this.actionPoiMove = actionPoiMove;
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
  public static FragmentPoiContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument overload passes a null parent and no attach, so the root is returned
    // detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoiContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attach set to false lets the inflater size the root for that container
    // without adding it yet. Attaching with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_poi_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoiContextMenuBinding bind(@NonNull View rootView) {
    int id;
    // Any null result breaks out of this block with id still set to the failing id. Only a full
    // run reaches the return inside, so the throw below runs only after a miss.
    missingId: {
      id = R.id.action_poi_delete;
      LinearLayout actionPoiDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionPoiDelete == null) {
        break missingId;
      }

      id = R.id.action_poi_edit;
      LinearLayout actionPoiEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionPoiEdit == null) {
        break missingId;
      }

      id = R.id.action_poi_export;
      LinearLayout actionPoiExport = ViewBindings.findChildViewById(rootView, id);
      if (actionPoiExport == null) {
        break missingId;
      }

      id = R.id.action_poi_marker_style;
      // Lookups stop at the first miss. If action_poi_marker_style and title_layout were both
      // absent, only action_poi_marker_style would appear in the message.
      LinearLayout actionPoiMarkerStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionPoiMarkerStyle == null) {
        break missingId;
      }

      id = R.id.action_poi_move;
      LinearLayout actionPoiMove = ViewBindings.findChildViewById(rootView, id);
      if (actionPoiMove == null) {
        break missingId;
      }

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
      // title is the only TextView here. A view with this id of another type fails the implicit
      // cast on assignment with ClassCastException, not the missing-view NullPointerException.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine lookups succeed, so a root of another
      // type throws ClassCastException at this point.
      return new FragmentPoiContextMenuBinding((LinearLayout) rootView, actionPoiDelete, actionPoiEdit,
          actionPoiExport, actionPoiMarkerStyle, actionPoiMove, actionZoomMap, contextMenu, title,
          titleLayout);
    }
    // getResourceName expands the failing id to its package:type/entry name. It throws
    // Resources.NotFoundException if the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
