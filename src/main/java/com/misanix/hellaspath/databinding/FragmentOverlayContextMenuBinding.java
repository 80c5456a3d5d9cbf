/*
 * Inflates the overlay context menu layout and binds its LinearLayout root with four LinearLayouts
 * found beneath it. inflate produces the tree and passes its root to bind, which looks the ids up
 * in order and builds the binding only if all four are found; otherwise it throws
 * NullPointerException naming the first id without a view. contextMenu here comes from an id
 * lookup under the root, so it is a different view from getRoot().
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentOverlayContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionEdit;

  @NonNull
  public final LinearLayout actionZoomMap;

  @NonNull
  public final LinearLayout contextMenu;

  /**
   * bind calls this only after every lookup has returned a view, so no field is null.
   */
  private FragmentOverlayContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionEdit,
      @NonNull LinearLayout actionZoomMap, @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.actionZoomMap = actionZoomMap;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOverlayContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOverlayContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params here; the root joins it later through
    // addView when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_overlay_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOverlayContextMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // For example, if action_edit is absent, the block exits before action_zoom_map and
    // context_menu are looked up, and action_edit is the one reported.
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

      return new FragmentOverlayContextMenuBinding((LinearLayout) rootView, actionDelete, actionEdit,
          actionZoomMap, contextMenu);
    }
    // getResourceName turns the numeric id into its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
