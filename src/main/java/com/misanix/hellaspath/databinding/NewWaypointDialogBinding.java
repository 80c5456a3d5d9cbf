/*
 * Binds the new_waypoint_dialog layout: a LinearLayout root holding validating fields for the
 * waypoint name and description plus an image button. The two inflate methods and a direct call to
 * bind all end at the same lookup, which checks wpt_desc, then wpt_helper_btn, then wpt_name, and
 * stops at the first one absent. Once the constructor runs, every public field refers to a view
 * found under the given root.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public final class NewWaypointDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditTextWithValidation wptDesc;

  public final AppCompatImageButton wptHelperBtn;

  public final EditTextWithValidation wptName;

  private NewWaypointDialogBinding(LinearLayout rootView, EditTextWithValidation wptDesc,
      AppCompatImageButton wptHelperBtn, EditTextWithValidation wptName) {
    this.rootView = rootView;
    this.wptDesc = wptDesc;
    this.wptHelperBtn = wptHelperBtn;
    this.wptName = wptName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewWaypointDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewWaypointDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_waypoint_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewWaypointDialogBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.wpt_desc;
      EditTextWithValidation wptDesc = ViewBindings.findChildViewById(rootView, id);
      if (wptDesc == null) {
        break missingId;
      }

      id = R.id.wpt_helper_btn;
      AppCompatImageButton wptHelperBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptHelperBtn == null) {
        break missingId;
      }

      id = R.id.wpt_name;
      EditTextWithValidation wptName = ViewBindings.findChildViewById(rootView, id);
      if (wptName == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a root of another type throws
      // ClassCastException here even after all three children were found.
      return new NewWaypointDialogBinding((LinearLayout) rootView, wptDesc, wptHelperBtn, wptName);
    }
    // Only the first missing id is reported. If both wpt_desc and wpt_name are absent, the message
    // names wpt_desc because the lookup stopped there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
