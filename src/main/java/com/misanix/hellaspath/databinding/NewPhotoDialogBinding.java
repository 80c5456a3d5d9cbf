/*
 * Holds typed references to the root LinearLayout and three child views of the new_photo_dialog
 * layout: an image and two validating text fields for the photo name and description. Callers
 * either inflate the layout through one of the two inflate methods, which both end in bind, or
 * pass an already inflated root straight to bind. bind looks up each child by id in a fixed order
 * and builds the object only when all three are found, so a constructed instance never holds a
 * null view.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public final class NewPhotoDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView image;

  public final EditTextWithValidation photoDesc;

  public final EditTextWithValidation photoName;

  private NewPhotoDialogBinding(LinearLayout rootView, ImageView image,
      EditTextWithValidation photoDesc, EditTextWithValidation photoName) {
    this.rootView = rootView;
    this.image = image;
    this.photoDesc = photoDesc;
    this.photoName = photoName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewPhotoDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewPhotoDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it, and attaching is
    // left to the next step. Passing attachToParent true with a null parent therefore fails at
    // addView.
    View root = inflater.inflate(R.layout.new_photo_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewPhotoDialogBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.photo_desc;
      EditTextWithValidation photoDesc = ViewBindings.findChildViewById(rootView, id);
      if (photoDesc == null) {
        break missingId;
      }

      id = R.id.photo_name;
      EditTextWithValidation photoName = ViewBindings.findChildViewById(rootView, id);
      if (photoName == null) {
        break missingId;
      }

      return new NewPhotoDialogBinding((LinearLayout) rootView, image, photoDesc, photoName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
