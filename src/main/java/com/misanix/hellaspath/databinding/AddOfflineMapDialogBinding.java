/*
 * Wraps the add-offline-map dialog layout: its root LinearLayout and the two action rows inside
 * it. Both inflate methods end in bind, and callers can also call bind on a view they already
 * have. bind fails before construction if either row is missing, so every public field of a
 * returned binding is non-null.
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

public final class AddOfflineMapDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDownloadMap;

  @NonNull
  public final LinearLayout actionImportMap;

  private AddOfflineMapDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDownloadMap, @NonNull LinearLayout actionImportMap) {
    this.rootView = rootView;
    this.actionDownloadMap = actionDownloadMap;
    this.actionImportMap = actionImportMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddOfflineMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddOfflineMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it. The inflater
    // never attaches the view here; addView below does that, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.add_offline_map_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddOfflineMapDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the ID of the first missing
    // view, in the order listed.
    missingId: {
      id = R.id.action_download_map;
      LinearLayout actionDownloadMap = ViewBindings.findChildViewById(rootView, id);
      if (actionDownloadMap == null) {
        break missingId;
      }

      id = R.id.action_import_map;
      LinearLayout actionImportMap = ViewBindings.findChildViewById(rootView, id);
      if (actionImportMap == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new AddOfflineMapDialogBinding((LinearLayout) rootView, actionDownloadMap,
          actionImportMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
