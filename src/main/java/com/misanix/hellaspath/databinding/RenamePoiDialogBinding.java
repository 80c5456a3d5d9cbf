/*
 * Binds a layout whose LinearLayout root holds two TextInputLayouts and two EditTexts. inflate
 * defers to bind, which looks the four views up in a fixed order. It builds the binding only when
 * every one is found; otherwise it throws NullPointerException naming the first id that returned
 * null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class RenamePoiDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextInputLayout layoutPoiDesc;

  public final TextInputLayout layoutPoiName;

  public final EditText poiDesc;

  public final EditText poiName;

  private RenamePoiDialogBinding(LinearLayout rootView, TextInputLayout layoutPoiDesc,
      TextInputLayout layoutPoiName, EditText poiDesc, EditText poiName) {
    this.rootView = rootView;
    this.layoutPoiDesc = layoutPoiDesc;
    this.layoutPoiName = layoutPoiName;
    this.poiDesc = poiDesc;
    this.poiName = poiName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RenamePoiDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenamePoiDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.rename_poi_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenamePoiDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Order matters for the error: the first lookup that returns null ends the block, so later
      // ids are never checked.
      id = R.id.layout_poi_desc;
      TextInputLayout layoutPoiDesc = ViewBindings.findChildViewById(rootView, id);
      if (layoutPoiDesc == null) {
        break missingId;
      }

      id = R.id.layout_poi_name;
      TextInputLayout layoutPoiName = ViewBindings.findChildViewById(rootView, id);
      if (layoutPoiName == null) {
        break missingId;
      }

      id = R.id.poi_desc;
      EditText poiDesc = ViewBindings.findChildViewById(rootView, id);
      if (poiDesc == null) {
        break missingId;
      }

      // Worked case: if poi_desc resolves but poi_name does not, id holds R.id.poi_name when the
      // break lands, and that name goes into the message.
      id = R.id.poi_name;
      EditText poiName = ViewBindings.findChildViewById(rootView, id);
      if (poiName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed. A root of the wrong
      // type therefore throws ClassCastException only when every child exists.
      return new RenamePoiDialogBinding((LinearLayout) rootView, layoutPoiDesc, layoutPoiName,
          poiDesc, poiName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
