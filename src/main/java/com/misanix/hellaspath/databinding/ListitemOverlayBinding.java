/*
 * Binds an overlay list row. inflate builds the listitem_overlay layout and hands its root to
 * bind. bind looks up the actions button, the display checkbox and the title text, then stores
 * them with the root in a holder whose fields are final. Callers either inflate a fresh row or
 * call bind on a view they already hold. Both paths end in bind, so a layout that lacks any of the
 * three ids fails there rather than later.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ListitemOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton actions;

  @NonNull
  public final CheckBox displayBtn;

  @NonNull
  public final TextView title;

  private ListitemOverlayBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton actions,
      @NonNull CheckBox displayBtn, @NonNull TextView title) {
    this.rootView = rootView;
    this.actions = actions;
    this.displayBtn = displayBtn;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asks to attach. The parent then only
    // supplies layout params, and the returned view is the row root rather than the parent. That
    // is the LinearLayout bind expects.
    View root = inflater.inflate(R.layout.listitem_overlay, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and in that case parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.actions;
      MaterialButton actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.display_btn;
      CheckBox displayBtn = ViewBindings.findChildViewById(rootView, id);
      if (displayBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListitemOverlayBinding((LinearLayout) rootView, actions, displayBtn, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
