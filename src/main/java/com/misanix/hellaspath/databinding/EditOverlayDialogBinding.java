/*
 * Binds the overlay edit dialog, whose LinearLayout root contains one required
 * EditTextWithValidation exposed as name. Both inflate overloads end in bind, which either returns
 * the binding or throws.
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

public final class EditOverlayDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditTextWithValidation name;

  private EditOverlayDialogBinding(LinearLayout rootView, EditTextWithValidation name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EditOverlayDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditOverlayDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only. Attaching is a separate addView, which needs parent
    // non-null.
    View root = inflater.inflate(R.layout.edit_overlay_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditOverlayDialogBinding bind(View rootView) {
    // id holds the id being looked up so the throw below can name it.
    int id;
    missingId: {
      id = R.id.name;
      EditTextWithValidation name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new EditOverlayDialogBinding((LinearLayout) rootView, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
