/*
 * Binds the fragment_attachment_context_menu layout: a LinearLayout root with edit and delete
 * action rows, a title and a title row. bind resolves four children, reuses the root as
 * contextMenu, and throws naming the first child it cannot find. inflate builds the tree and then
 * defers to bind.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentAttachmentContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionEdit;

  /**
   * Refers to the same object as rootView, so both names reach the one root LinearLayout.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentAttachmentContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionEdit,
      @NonNull LinearLayout contextMenu, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.contextMenu = contextMenu;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttachmentContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttachmentContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind sees the layout root; addView on a null parent fails when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_attachment_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttachmentContextMenuBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.action_delete;
      LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_edit;
      LinearLayout actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      // The root is cast here, between the action rows and the title lookups, so a root of the
      // wrong type throws ClassCastException only after both action rows were found.
      LinearLayout contextMenu = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // Reaching this line means all four lookups succeeded, so every field of the new binding is
      // non-null.
      return new FragmentAttachmentContextMenuBinding((LinearLayout) rootView, actionDelete,
          actionEdit, contextMenu, title, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
