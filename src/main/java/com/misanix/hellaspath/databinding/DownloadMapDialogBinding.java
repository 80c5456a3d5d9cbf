/*
 * Binds download_map_dialog to a holder made of a LinearLayout root, a RadioGroup storageLocation
 * and two RadioButtons, primaryStorage and secondaryStorage. bind looks up the two buttons and
 * then the group by id. It throws a NullPointerException naming the first missing one, so all
 * three fields are non-null on a returned binding. findChildViewById searches the whole subtree
 * below the root, so the buttons are found wherever they sit under it.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class DownloadMapDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton primaryStorage;

  @NonNull
  public final RadioButton secondaryStorage;

  @NonNull
  public final RadioGroup storageLocation;

  private DownloadMapDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton primaryStorage, @NonNull RadioButton secondaryStorage,
      @NonNull RadioGroup storageLocation) {
    this.rootView = rootView;
    this.primaryStorage = primaryStorage;
    this.secondaryStorage = secondaryStorage;
    this.storageLocation = storageLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params only, and addView below attaches when asked. That call needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.download_map_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadMapDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The order of the ids fixes which one is reported. With primary_storage and
      // storage_location both missing, id stays R.id.primary_storage and only that name appears in
      // the message.
      id = R.id.primary_storage;
      RadioButton primaryStorage = ViewBindings.findChildViewById(rootView, id);
      if (primaryStorage == null) {
        break missingId;
      }

      id = R.id.secondary_storage;
      RadioButton secondaryStorage = ViewBindings.findChildViewById(rootView, id);
      if (secondaryStorage == null) {
        break missingId;
      }

      id = R.id.storage_location;
      RadioGroup storageLocation = ViewBindings.findChildViewById(rootView, id);
      if (storageLocation == null) {
        break missingId;
      }

      return new DownloadMapDialogBinding((LinearLayout) rootView, primaryStorage,
          secondaryStorage, storageLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
