/*
 * Binds a layout whose TextInputLayout root wraps one required EditText. inflate always defers to
 * bind. bind looks up the text field, reuses the root as the layout field, or throws
 * NullPointerException naming the id that was not found.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class RenameFolderDialogBinding implements ViewBinding {
  private final TextInputLayout rootView;

  public final EditText folderName;

  public final TextInputLayout layoutRenameFolder;

  private RenameFolderDialogBinding(TextInputLayout rootView, EditText folderName,
      TextInputLayout layoutRenameFolder) {
    this.rootView = rootView;
    this.folderName = folderName;
    this.layoutRenameFolder = layoutRenameFolder;
  }

  @Override
  public TextInputLayout getRoot() {
    return rootView;
  }

  public static RenameFolderDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenameFolderDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.rename_folder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenameFolderDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.folder_name;
      // If no child carries folder_name, the break skips construction and id still holds
      // R.id.folder_name for the message.
      EditText folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      // No lookup is made here because the root itself is cast. layoutRenameFolder and getRoot()
      // therefore return the same object, and a root of another type throws ClassCastException.
      TextInputLayout layoutRenameFolder = (TextInputLayout) rootView;

      return new RenameFolderDialogBinding((TextInputLayout) rootView, folderName,
          layoutRenameFolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
