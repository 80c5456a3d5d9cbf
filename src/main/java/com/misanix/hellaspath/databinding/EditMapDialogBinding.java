/*
 * Keeps references to the name and description inputs of the map edit dialog, both
 * EditTextWithValidation, together with the LinearLayout root. The inflate overloads inflate the
 * layout and hand it to bind, which resolves both children and only then builds the binding. A
 * missing child aborts binding with an exception naming its resource id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public final class EditMapDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditTextWithValidation mapDesc;

  public final EditTextWithValidation mapName;

  private EditMapDialogBinding(LinearLayout rootView, EditTextWithValidation mapDesc,
      EditTextWithValidation mapName) {
    this.rootView = rootView;
    this.mapDesc = mapDesc;
    this.mapName = mapName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EditMapDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditMapDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params but returns the bare
    // root. The manual addView that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_map_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditMapDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // map_desc is checked before map_name, so when neither exists the exception names map_desc.
      id = R.id.map_desc;
      EditTextWithValidation mapDesc = ViewBindings.findChildViewById(rootView, id);
      if (mapDesc == null) {
        break missingId;
      }

      id = R.id.map_name;
      EditTextWithValidation mapName = ViewBindings.findChildViewById(rootView, id);
      if (mapName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new EditMapDialogBinding((LinearLayout) rootView, mapDesc, mapName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
