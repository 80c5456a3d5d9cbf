/*
 * Binds the storage choice dialog: four TextViews under a LinearLayout root, a free-space label
 * and a path label for each of the primary and secondary storage. Both inflate overloads pass the
 * inflated root to bind. bind looks up all four by ID and throws on the first one missing, so a
 * returned binding has every field set.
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

public final class ChooseStorageDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Free and path fields come in pairs, one pair for primary storage and one for secondary
   * storage.
   */
  @NonNull
  public final TextView primaryStorageFree;

  @NonNull
  public final TextView primaryStoragePath;

  @NonNull
  public final TextView secondaryStorageFree;

  @NonNull
  public final TextView secondaryStoragePath;

  private ChooseStorageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView primaryStorageFree, @NonNull TextView primaryStoragePath,
      @NonNull TextView secondaryStorageFree, @NonNull TextView secondaryStoragePath) {
    this.rootView = rootView;
    this.primaryStorageFree = primaryStorageFree;
    this.primaryStoragePath = primaryStoragePath;
    this.secondaryStorageFree = secondaryStorageFree;
    this.secondaryStoragePath = secondaryStoragePath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseStorageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseStorageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root; addView does, only when asked, and it requires a non-null
    // parent in that case.
    View root = inflater.inflate(R.layout.choose_storage_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseStorageDialogBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in a fixed order: primary free, primary path, secondary free, secondary
    // path. Example: if only secondary_storage_free is absent, the first two succeed, id becomes
    // R.id.secondary_storage_free, and the break reports that view. secondary_storage_path is
    // never checked.
    missingId: {
      id = R.id.primary_storage_free;
      TextView primaryStorageFree = ViewBindings.findChildViewById(rootView, id);
      if (primaryStorageFree == null) {
        break missingId;
      }

      id = R.id.primary_storage_path;
      TextView primaryStoragePath = ViewBindings.findChildViewById(rootView, id);
      if (primaryStoragePath == null) {
        break missingId;
      }

      id = R.id.secondary_storage_free;
      TextView secondaryStorageFree = ViewBindings.findChildViewById(rootView, id);
      if (secondaryStorageFree == null) {
        break missingId;
      }

      id = R.id.secondary_storage_path;
      TextView secondaryStoragePath = ViewBindings.findChildViewById(rootView, id);
      if (secondaryStoragePath == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order, since all four TextViews
      // share one type and a swap would still compile.
      return new ChooseStorageDialogBinding((LinearLayout) rootView, primaryStorageFree,
          primaryStoragePath, secondaryStorageFree, secondaryStoragePath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
