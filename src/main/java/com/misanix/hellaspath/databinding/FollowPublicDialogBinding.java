/*
 * Binds the follow_public_dialog layout, whose LinearLayout root holds a single
 * EditTextWithValidation field named accessKey. inflate and bind follow the same pattern as the
 * other bindings: inflate builds the tree and defers to bind, which resolves the child or throws
 * if it is absent.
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

public final class FollowPublicDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditTextWithValidation accessKey;

  private FollowPublicDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditTextWithValidation accessKey) {
    this.rootView = rootView;
    this.accessKey = accessKey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowPublicDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowPublicDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout root; a true attachToParent with
    // a null parent fails in addView.
    View root = inflater.inflate(R.layout.follow_public_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowPublicDialogBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id, which is reported below.
    int id;
    // With a single lookup, any failure here always reports access_key, and the root is cast to
    // LinearLayout only after it succeeds.
    missingId: {
      id = R.id.access_key;
      EditTextWithValidation accessKey = ViewBindings.findChildViewById(rootView, id);
      if (accessKey == null) {
        break missingId;
      }

      return new FollowPublicDialogBinding((LinearLayout) rootView, accessKey);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
