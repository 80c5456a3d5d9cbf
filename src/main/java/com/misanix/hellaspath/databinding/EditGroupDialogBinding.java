/*
 * Keeps direct references to the two validated text inputs of the group edit dialog and to its
 * LinearLayout root. Either inflate overload inflates the layout and passes the result to bind.
 * Callers can also call bind on a view they have already inflated. bind looks up each required
 * child once and throws if one is absent, so after construction none of the public fields is null.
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

public final class EditGroupDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditTextWithValidation groupDesc;

  public final EditTextWithValidation groupName;

  private EditGroupDialogBinding(LinearLayout rootView, EditTextWithValidation groupDesc,
      EditTextWithValidation groupName) {
    this.rootView = rootView;
    this.groupDesc = groupDesc;
    this.groupName = groupName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EditGroupDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditGroupDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to that parent, while false
    // keeps the root detached so the returned view is the layout root itself. Attachment is done
    // by hand below, which means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.edit_group_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditGroupDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.group_desc;
      EditTextWithValidation groupDesc = ViewBindings.findChildViewById(rootView, id);
      if (groupDesc == null) {
        break missingId;
      }

      id = R.id.group_name;
      EditTextWithValidation groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other root type
      // throws ClassCastException here even after both children were found.
      return new EditGroupDialogBinding((LinearLayout) rootView, groupDesc, groupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
