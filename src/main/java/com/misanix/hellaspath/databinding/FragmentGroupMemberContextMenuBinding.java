/*
 * Binds the group member context menu layout, a LinearLayout root that doubles as the menu, with
 * rows for delete, rename and show code. bind checks those three rows by id in that order. It
 * builds the binding when all exist, or throws a NullPointerException with the resource name of
 * the first missing row.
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

public final class FragmentGroupMemberContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionGroupRename;

  @NonNull
  public final LinearLayout actionShowCode;

  /**
   * Holds the root view under its menu name; it is not looked up by id.
   */
  @NonNull
  public final LinearLayout contextMenu;

  private FragmentGroupMemberContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionGroupRename,
      @NonNull LinearLayout actionShowCode, @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionGroupRename = actionGroupRename;
    this.actionShowCode = actionShowCode;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupMemberContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupMemberContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater reads layout parameters from parent without attaching. The
    // addView below attaches only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_group_member_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupMemberContextMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      // action_delete goes first, so a layout lacking both it and action_show_code reports
      // action_delete.
      id = R.id.action_delete;
      LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_group_rename;
      LinearLayout actionGroupRename = ViewBindings.findChildViewById(rootView, id);
      if (actionGroupRename == null) {
        break missingId;
      }

      id = R.id.action_show_code;
      LinearLayout actionShowCode = ViewBindings.findChildViewById(rootView, id);
      if (actionShowCode == null) {
        break missingId;
      }

      // The root is the menu, so this step cannot fail a lookup; only the cast can fail, if the
      // root is not a LinearLayout.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new FragmentGroupMemberContextMenuBinding((LinearLayout) rootView, actionDelete,
          actionGroupRename, actionShowCode, contextMenu);
    }
    // getResourceName gives the id's resource name for the message instead of the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
