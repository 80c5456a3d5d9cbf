/*
 * Binds the selected_wpt_list_dialog layout, which has a LinearLayout root holding a Toolbar, an
 * AppBarLayout and a RecyclerView. inflate builds the tree and hands its root to bind. bind finds
 * each child by id and constructs the binding only if none is missing, so the three public fields
 * are always non-null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.misanix.hellaspath.R;

public final class SelectedWptListDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final RecyclerView wptList;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private SelectedWptListDialogBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull RecyclerView wptList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.wptList = wptList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedWptListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no LayoutParams from its layout_ attributes, so the caller
    // must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedWptListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. The parent supplies only the
    // LayoutParams type.
    View root = inflater.inflate(R.layout.selected_wpt_list_dialog, parent, false);
    // parent cannot be null when attachToParent is true, because addView is called without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedWptListDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each lookup lets the break carry the failing id out of the block. Lookups
    // run toolbar, toolbarLayout, wpt_list, and the first absent one is reported.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.wpt_list;
      RecyclerView wptList = ViewBindings.findChildViewById(rootView, id);
      if (wptList == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout root is a LinearLayout.
      return new SelectedWptListDialogBinding((LinearLayout) rootView, toolbar, toolbarLayout,
          wptList);
    }
    // Builds the exception message from the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
