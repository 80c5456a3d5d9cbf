/*
 * Binds the new-folder dialog: a LinearLayout root holding a Material text input for the folder
 * name. inflate builds the tree and bind finds the input by ID, throwing a NullPointerException
 * with its resource name if it is absent.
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

import com.google.android.material.textfield.TextInputEditText;
import com.misanix.hellaspath.R;

public final class NewFolderDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText folderName;

  private NewFolderDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText folderName) {
    this.rootView = rootView;
    this.folderName = folderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewFolderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewFolderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching lets the parent set the root's layout parameters;
    // addView then attaches only when asked, and a null parent with attachToParent true fails
    // there.
    View root = inflater.inflate(R.layout.new_folder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewFolderDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.folder_name;
      // The lookup's type comes from the variable, so the view must be a TextInputEditText or a
      // subclass.
      TextInputEditText folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      return new NewFolderDialogBinding((LinearLayout) rootView, folderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
