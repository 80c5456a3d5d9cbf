/*
 * Binds dialog_edit_caption to a holder made of a caption input and its enclosing TextInputLayout.
 * The root LinearLayout is exposed both as getRoot() and as contextMenu. bind resolves the two
 * children by id, caption first, and throws a NullPointerException naming the first one absent.
 * Only after both children are found is the root cast and the binding built.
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
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class DialogEditCaptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText caption;

  @NonNull
  public final TextInputLayout captionLayout;

  @NonNull
  public final LinearLayout contextMenu;

  private DialogEditCaptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText caption, @NonNull TextInputLayout captionLayout,
      @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.caption = caption;
    this.captionLayout = captionLayout;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditCaptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below instead of by the inflater, so parent only supplies
    // layout params here. With attachToParent true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.dialog_edit_caption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditCaptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.caption;
      TextInputEditText caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.caption_layout;
      TextInputLayout captionLayout = ViewBindings.findChildViewById(rootView, id);
      if (captionLayout == null) {
        break missingId;
      }

      // No lookup is made for contextMenu: findChildViewById does not match the root itself, so
      // the root is reused. Because this cast follows the lookups, a missing caption is reported
      // before a wrong root type would raise ClassCastException.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new DialogEditCaptionBinding((LinearLayout) rootView, caption, captionLayout,
          contextMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
