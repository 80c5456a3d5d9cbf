/*
 * Wraps an inflated create_group_dialog layout and exposes two EditTextWithValidation inputs from
 * the app's ui package. inflate builds the view tree and hands it to bind. bind checks group_desc
 * before group_name and throws on the first one not found, so both fields are non-null in any
 * returned binding.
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
import com.misanix.hellaspath.ui.EditTextWithValidation;

public final class CreateGroupDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as EditTextWithValidation, so bind succeeds only if the view under this id is that
   * class; any other class throws ClassCastException at assignment.
   */
  @NonNull
  public final EditTextWithValidation groupDesc;

  @NonNull
  public final EditTextWithValidation groupName;

  private CreateGroupDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditTextWithValidation groupDesc, @NonNull EditTextWithValidation groupName) {
    this.rootView = rootView;
    this.groupDesc = groupDesc;
    this.groupName = groupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateGroupDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateGroupDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the return value is the new root; parent only shapes its
    // LayoutParams.
    View root = inflater.inflate(R.layout.create_group_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateGroupDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.group_desc;
      // group_desc is checked first, so if both inputs are missing the error names group_desc.
      EditTextWithValidation groupDesc = ViewBindings.findChildViewById(rootView, id);
      if (groupDesc == null) {
        break missingId;
      }

      id = R.id.group_name;
      EditTextWithValidation groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException if the layout root is
      // another type.
      return new CreateGroupDialogBinding((LinearLayout) rootView, groupDesc, groupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
