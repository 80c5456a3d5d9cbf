/*
 * Wraps the coordinates edit dialog, whose LinearLayout root holds a single CoordinatesEditView.
 * The inflate methods and a direct bind call both end in bind, which throws if that view is
 * absent.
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
import com.misanix.hellaspath.ui.CoordinatesEditView;

public final class CoordinatesEditDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoordinatesEditView coordEditView;

  private CoordinatesEditDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CoordinatesEditView coordEditView) {
    this.rootView = rootView;
    this.coordEditView = coordEditView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordinatesEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatesEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.coordinates_edit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordinatesEditDialogBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, any break means coord_edit_view was not found.
    missingId: {
      id = R.id.coord_edit_view;
      CoordinatesEditView coordEditView = ViewBindings.findChildViewById(rootView, id);
      if (coordEditView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new CoordinatesEditDialogBinding((LinearLayout) rootView, coordEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
