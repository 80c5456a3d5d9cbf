/*
 * Binds the waypoint edit dialog: a LinearLayout root with an ImageView, an ImageButton and two
 * EditTextWithValidation inputs for name and description. Both inflate overloads inflate the
 * layout and delegate to bind. bind resolves all four children before building the binding and
 * throws naming the first one it cannot find.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public final class EditWptDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView image;

  public final EditTextWithValidation wptDesc;

  public final ImageButton wptHelperBtn;

  public final EditTextWithValidation wptName;

  private EditWptDialogBinding(LinearLayout rootView, ImageView image,
      EditTextWithValidation wptDesc, ImageButton wptHelperBtn, EditTextWithValidation wptName) {
    this.rootView = rootView;
    this.image = image;
    this.wptDesc = wptDesc;
    this.wptHelperBtn = wptHelperBtn;
    this.wptName = wptName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EditWptDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditWptDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent provides layout params only. The manual addView below needs parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.edit_wpt_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditWptDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Breaking out of this block on a null lookup skips the constructor and leads to the throw.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.wpt_desc;
      EditTextWithValidation wptDesc = ViewBindings.findChildViewById(rootView, id);
      if (wptDesc == null) {
        break missingId;
      }

      id = R.id.wpt_helper_btn;
      // The generic result is cast to ImageButton here, so a view of another class under
      // wpt_helper_btn throws ClassCastException rather than the named error.
      ImageButton wptHelperBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptHelperBtn == null) {
        break missingId;
      }

      id = R.id.wpt_name;
      EditTextWithValidation wptName = ViewBindings.findChildViewById(rootView, id);
      if (wptName == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException for any other root type, and only
      // after all four children were resolved.
      return new EditWptDialogBinding((LinearLayout) rootView, image, wptDesc, wptHelperBtn,
          wptName);
    }
    // With several views missing, the message names the first in lookup order: image, then
    // wpt_desc, wpt_helper_btn and wpt_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
