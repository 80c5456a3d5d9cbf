/*
 * Binds an asset-update row: a description text and a checkbox under a LinearLayout root. Both
 * inflate overloads produce the listitem_select_asset_update layout and pass its root to bind.
 * bind is also the entry point for rows that already exist. It either returns a holder with both
 * children or throws, naming the first absent id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectAssetUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assetDesc;

  /**
   * Bound to asset_update_check_box. The holder only exposes it, so its checked state and
   * listeners are handled by whoever owns the instance.
   */
  @NonNull
  public final CheckBox assetUpdateCheckBox;

  private ListitemSelectAssetUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetDesc, @NonNull CheckBox assetUpdateCheckBox) {
    this.rootView = rootView;
    this.assetDesc = assetDesc;
    this.assetUpdateCheckBox = assetUpdateCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectAssetUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectAssetUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_asset_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectAssetUpdateBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // asset_desc is checked before asset_update_check_box, so a layout missing both reports
    // asset_desc.
    missingId: {
      id = R.id.asset_desc;
      TextView assetDesc = ViewBindings.findChildViewById(rootView, id);
      if (assetDesc == null) {
        break missingId;
      }

      id = R.id.asset_update_check_box;
      CheckBox assetUpdateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (assetUpdateCheckBox == null) {
        break missingId;
      }

      return new ListitemSelectAssetUpdateBinding((LinearLayout) rootView, assetDesc,
          assetUpdateCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required child always surfaces as a NullPointerException carrying the id's
    // resource name, not as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
