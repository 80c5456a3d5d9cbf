/*
 * Binds the marker selection dialog, a LinearLayout root holding a RecyclerView for the marker
 * list. inflate builds the view tree and hands it to bind, which finds the list by ID and throws a
 * NullPointerException naming the ID if it is absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class MarkerSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView markerListView;

  private MarkerSelectionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView markerListView) {
    this.rootView = rootView;
    this.markerListView = markerListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkerSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkerSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout parameters for the root
    // without attaching it; attaching happens below only when asked.
    View root = inflater.inflate(R.layout.marker_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkerSelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.marker_list_view;
      RecyclerView markerListView = ViewBindings.findChildViewById(rootView, id);
      if (markerListView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new MarkerSelectionDialogBinding((LinearLayout) rootView, markerListView);
    }
    // getResourceName turns the failed ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
