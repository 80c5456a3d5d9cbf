/*
 * Wraps the catalog add dialog: a LinearLayout root holding the create-folder and import-track
 * action rows. inflate and bind share one path that ends in bind. bind resolves both rows by ID
 * and throws if either is absent, so a returned binding always carries both rows.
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

public final class CatalogAddDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout createFolderAction;

  @NonNull
  public final LinearLayout importTrackAction;

  private CatalogAddDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createFolderAction, @NonNull LinearLayout importTrackAction) {
    // rootView is kept private and exposed only through getRoot, while the two rows are public
    // final fields.
    this.rootView = rootView;
    this.createFolderAction = createFolderAction;
    this.importTrackAction = importTrackAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogAddDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogAddDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflated root take layout params from parent
    // without being added to it yet.
    View root = inflater.inflate(R.layout.catalog_add_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogAddDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for every missing-view case: each failed lookup
    // breaks to the shared error code below.
    missingId: {
      id = R.id.create_folder_action;
      LinearLayout createFolderAction = ViewBindings.findChildViewById(rootView, id);
      if (createFolderAction == null) {
        break missingId;
      }

      id = R.id.import_track_action;
      LinearLayout importTrackAction = ViewBindings.findChildViewById(rootView, id);
      if (importTrackAction == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the layout root is some other view
      // type.
      return new CatalogAddDialogBinding((LinearLayout) rootView, createFolderAction,
          importTrackAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException whose message carries the resource name of the missing
    // ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
