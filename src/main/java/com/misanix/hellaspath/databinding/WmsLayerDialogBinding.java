/*
 * Binds the wms_layer_dialog layout, whose root is a LinearLayout holding three TextInputLayouts,
 * a MaterialButton and a RecyclerView. inflate builds a detached root, adds it to parent only when
 * asked, and passes it to bind. bind finds the five views in a fixed order and throws if any is
 * missing. Otherwise the private constructor stores the root and all five views in final fields.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class WmsLayerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout desc;

  @NonNull
  public final MaterialButton fetchLayersBtn;

  @NonNull
  public final TextInputLayout getCapUrl;

  @NonNull
  public final RecyclerView layerList;

  @NonNull
  public final TextInputLayout name;

  private WmsLayerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout desc,
      @NonNull MaterialButton fetchLayersBtn, @NonNull TextInputLayout getCapUrl,
      @NonNull RecyclerView layerList, @NonNull TextInputLayout name) {
    this.rootView = rootView;
    this.desc = desc;
    this.fetchLayersBtn = fetchLayersBtn;
    this.getCapUrl = getCapUrl;
    this.layerList = layerList;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WmsLayerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached, so no parent-derived LayoutParams
    // are applied and the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WmsLayerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params. Attaching happens in the next
    // step, so the returned root is this layout's LinearLayout, not parent.
    View root = inflater.inflate(R.layout.wms_layer_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WmsLayerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.desc;
      TextInputLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.fetch_layers_btn;
      MaterialButton fetchLayersBtn = ViewBindings.findChildViewById(rootView, id);
      if (fetchLayersBtn == null) {
        break missingId;
      }

      id = R.id.get_cap_url;
      TextInputLayout getCapUrl = ViewBindings.findChildViewById(rootView, id);
      if (getCapUrl == null) {
        break missingId;
      }

      id = R.id.layer_list;
      // Assigning the result to RecyclerView casts the found view, so a view of a different class
      // under layer_list throws ClassCastException.
      RecyclerView layerList = ViewBindings.findChildViewById(rootView, id);
      if (layerList == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputLayout name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after every lookup has succeeded. A root of
      // any other class throws ClassCastException at this point.
      return new WmsLayerDialogBinding((LinearLayout) rootView, desc, fetchLayersBtn, getCapUrl,
          layerList, name);
    }
    // Reached only through a break. id holds the first missing view's id, for example
    // "com.misanix.hellaspath:id/get_cap_url".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
