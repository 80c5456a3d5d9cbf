/*
 * Binds edit_attachment_dialog to a holder made of a LinearLayout root and two
 * EditTextWithValidation fields, attachmentDesc and attachmentName. inflate builds the tree, and
 * bind finds attachment_desc and then attachment_name by id. bind throws a NullPointerException
 * that names the first missing id.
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

public final class EditAttachmentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditTextWithValidation attachmentDesc;

  @NonNull
  public final EditTextWithValidation attachmentName;

  private EditAttachmentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditTextWithValidation attachmentDesc,
      @NonNull EditTextWithValidation attachmentName) {
    this.rootView = rootView;
    this.attachmentDesc = attachmentDesc;
    this.attachmentName = attachmentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This form uses no parent and never attaches, so the caller adds getRoot() wherever it is
   * needed.
   */
  @NonNull
  public static EditAttachmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditAttachmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and addView attaches when asked. That call requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.edit_attachment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditAttachmentDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.attachment_desc;
      // The views found must be EditTextWithValidation instances, since each lookup result is
      // assigned to that type. Any other view class under these ids throws ClassCastException.
      EditTextWithValidation attachmentDesc = ViewBindings.findChildViewById(rootView, id);
      if (attachmentDesc == null) {
        break missingId;
      }

      id = R.id.attachment_name;
      EditTextWithValidation attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      return new EditAttachmentDialogBinding((LinearLayout) rootView, attachmentDesc,
          attachmentName);
    }
    // id still holds the failing lookup, so with both views missing the message names
    // attachment_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
