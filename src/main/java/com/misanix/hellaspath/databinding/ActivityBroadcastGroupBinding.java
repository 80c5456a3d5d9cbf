/*
 * Gives typed access to the ten required child views of the activity_broadcast_group layout and to
 * its LinearLayout root. The two inflate overloads build the layout and both end in bind. bind
 * resolves each child by id in a fixed order and stops at the first absent one. The result is
 * either a complete binding whose fields are all non-null and final, or a NullPointerException
 * that names the missing id. Callers keep the binding and reach views through its public fields,
 * and getRoot gives the view to install as content.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ActivityBroadcastGroupBinding implements ViewBinding {
  /**
   * The view that inflate created or bind received, cast to LinearLayout and exposed through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView broadcastNoConnection;

  @NonNull
  public final LinearLayout groupManagerLayout;

  @NonNull
  public final TextView groupSelectionLabel;

  @NonNull
  public final LinearLayout groupSelectionLayout;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final MaterialButton selectGroupBtn;

  @NonNull
  public final TextView selectedGroup;

  /**
   * Bound as an AppCompatImageView, not a button type, so any click behaviour has to come from a
   * listener the caller attaches.
   */
  @NonNull
  public final AppCompatImageView toggleBroadcastBtn;

  @NonNull
  public final TextView toggleBroadcastTitle;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBroadcastGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView broadcastNoConnection, @NonNull LinearLayout groupManagerLayout,
      @NonNull TextView groupSelectionLabel, @NonNull LinearLayout groupSelectionLayout,
      @NonNull MaterialButton helpButton, @NonNull MaterialButton selectGroupBtn,
      @NonNull TextView selectedGroup, @NonNull AppCompatImageView toggleBroadcastBtn,
      @NonNull TextView toggleBroadcastTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.broadcastNoConnection = broadcastNoConnection;
    this.groupManagerLayout = groupManagerLayout;
    this.groupSelectionLabel = groupSelectionLabel;
    this.groupSelectionLayout = groupSelectionLayout;
    this.helpButton = helpButton;
    this.selectGroupBtn = selectGroupBtn;
    this.selectedGroup = selectedGroup;
    this.toggleBroadcastBtn = toggleBroadcastBtn;
    this.toggleBroadcastTitle = toggleBroadcastTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBroadcastGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which suits an activity that passes getRoot to
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBroadcastGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only provides layout params here, and the root is added to it separately,
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_broadcast_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBroadcastGroupBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each lookup records its id before searching, so after a break, id still holds the one that
    // failed. For example, if help_button is missing, the first four views have been found and the
    // throw names help_button.
    missingId: {
      id = R.id.broadcast_no_connection;
      // findChildViewById searches the root's descendants. A null result means the layout has no
      // view with this id, or it is not a TextView-compatible type at runtime.
      TextView broadcastNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (broadcastNoConnection == null) {
        break missingId;
      }

      id = R.id.group_manager_layout;
      LinearLayout groupManagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupManagerLayout == null) {
        break missingId;
      }

      id = R.id.group_selection_label;
      TextView groupSelectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupSelectionLabel == null) {
        break missingId;
      }

      id = R.id.group_selection_layout;
      LinearLayout groupSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupSelectionLayout == null) {
        break missingId;
      }

      id = R.id.help_button;
      MaterialButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.select_group_btn;
      MaterialButton selectGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupBtn == null) {
        break missingId;
      }

      id = R.id.selected_group;
      TextView selectedGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroup == null) {
        break missingId;
      }

      id = R.id.toggle_broadcast_btn;
      AppCompatImageView toggleBroadcastBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleBroadcastBtn == null) {
        break missingId;
      }

      id = R.id.toggle_broadcast_title;
      TextView toggleBroadcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (toggleBroadcastTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached when all ten lookups succeed, so the constructor never receives null.
      return new ActivityBroadcastGroupBinding((LinearLayout) rootView, broadcastNoConnection,
          groupManagerLayout, groupSelectionLabel, groupSelectionLayout, helpButton, selectGroupBtn,
          selectedGroup, toggleBroadcastBtn, toggleBroadcastTitle, toolbar);
    }
    // The id is turned into its resource name so the exception points at the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
