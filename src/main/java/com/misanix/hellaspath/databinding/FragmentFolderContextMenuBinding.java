/*
 * Binds the folder context menu layout, a LinearLayout root that is the menu itself. The root
 * holds a title row with its text view and seven action rows. inflate creates the tree and passes
 * it to bind, which checks the nine child views in a fixed order and builds the binding only if
 * every one is present. The first lookup that returns null ends the block, and the stored id
 * becomes a resource name in the exception message.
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

public final class FragmentFolderContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionFolderDelete;

  @NonNull
  public final LinearLayout actionFolderExport;

  @NonNull
  public final LinearLayout actionFolderLineStyle;

  @NonNull
  public final LinearLayout actionFolderMarkerStyle;

  @NonNull
  public final LinearLayout actionFolderMove;

  @NonNull
  public final LinearLayout actionFolderRename;

  @NonNull
  public final LinearLayout actionZoomMap;

  /**
   * An alias of rootView kept under the menu's own name; it is not looked up by id.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentFolderContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionFolderDelete, @NonNull LinearLayout actionFolderExport,
      @NonNull LinearLayout actionFolderLineStyle, @NonNull LinearLayout actionFolderMarkerStyle,
      @NonNull LinearLayout actionFolderMove, @NonNull LinearLayout actionFolderRename,
      @NonNull LinearLayout actionZoomMap, @NonNull LinearLayout contextMenu,
      @NonNull TextView title, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionFolderDelete = actionFolderDelete;
    this.actionFolderExport = actionFolderExport;
    this.actionFolderLineStyle = actionFolderLineStyle;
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
  public static FragmentFolderContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; the explicit addView below does
    // the attaching. attachToParent true with a null parent fails on that call.
    View root = inflater.inflate(R.layout.fragment_folder_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderContextMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      // The nine lookups run in this order, and each one sets id first. If action_folder_move and
      // title are both absent, the move row is checked earlier and is the one named in the
      // exception.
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

      id = R.id.action_folder_line_style;
      LinearLayout actionFolderLineStyle = ViewBindings.findChildViewById(rootView, id);
      if (actionFolderLineStyle == null) {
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

      id = R.id.action_zoom_map;
      LinearLayout actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      // Taken from the root, between the action lookups and the title lookups; it needs no null
      // check because rootView is already required to be non-null.
      LinearLayout contextMenu = (LinearLayout) rootView;

      // title and title_layout are checked last, so a layout missing only these passes all seven
      // action checks before failing.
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

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException for any
      // root that is not a LinearLayout.
      return new FragmentFolderContextMenuBinding((LinearLayout) rootView, actionFolderDelete,
          actionFolderExport, actionFolderLineStyle, actionFolderMarkerStyle, actionFolderMove,
          actionFolderRename, actionZoomMap, contextMenu, title, titleLayout);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, so the
    // message shows the layout's id name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
