/*
 * Binds the group context menu layout, a LinearLayout root that is the menu itself, with three
 * action rows for adding a member, deleting and renaming. inflate creates the view tree. bind
 * resolves the three rows by id in that order and throws a NullPointerException naming the first
 * row not found.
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

public final class FragmentGroupContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionAddMember;

  @NonNull
  public final LinearLayout actionGroupDelete;

  @NonNull
  public final LinearLayout actionGroupRename;

  /**
   * Refers to the root view rather than a child, so it equals what getRoot returns.
   */
  @NonNull
  public final LinearLayout contextMenu;

  private FragmentGroupContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionAddMember, @NonNull LinearLayout actionGroupDelete,
      @NonNull LinearLayout actionGroupRename, @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionAddMember = actionAddMember;
    this.actionGroupDelete = actionGroupDelete;
    this.actionGroupRename = actionGroupRename;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps attachment in this method's hands. addView runs only when
    // attachToParent is true, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_group_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupContextMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      // Checked first: if action_add_member and action_group_rename are both missing, the
      // exception names action_add_member.
      id = R.id.action_add_member;
      LinearLayout actionAddMember = ViewBindings.findChildViewById(rootView, id);
      if (actionAddMember == null) {
        break missingId;
      }

      id = R.id.action_group_delete;
      LinearLayout actionGroupDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionGroupDelete == null) {
        break missingId;
      }

      id = R.id.action_group_rename;
      LinearLayout actionGroupRename = ViewBindings.findChildViewById(rootView, id);
      if (actionGroupRename == null) {
        break missingId;
      }

      // The menu needs no lookup because it is the root that bind was given.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new FragmentGroupContextMenuBinding((LinearLayout) rootView, actionAddMember,
          actionGroupDelete, actionGroupRename, contextMenu);
    }
    // Runs only after a break; id still holds the last id tried, the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
