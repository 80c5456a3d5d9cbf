/*
 * Binds the listitem_folder layout to typed fields for the row's action button, display checkbox,
 * icon and title. Both inflate forms inflate the layout and then call bind, which looks up each
 * required child by ID. If any child is missing, bind throws a NullPointerException naming that
 * child's resource. The resulting object only holds the views, and getRoot gives back the row's
 * root LinearLayout.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ListitemFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton folderActionsBtn;

  @NonNull
  public final CheckBox folderDisplayBtn;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final TextView folderTitle;

  private ListitemFolderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton folderActionsBtn, @NonNull CheckBox folderDisplayBtn,
      @NonNull ImageView folderIcon, @NonNull TextView folderTitle) {
    this.rootView = rootView;
    this.folderActionsBtn = folderActionsBtn;
    this.folderDisplayBtn = folderDisplayBtn;
    this.folderIcon = folderIcon;
    this.folderTitle = folderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout params on the XML root are not resolved against any parent and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the returned view the layout root rather than the
    // parent. Attaching is then done separately with addView, which requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemFolderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this labeled block
    // leaves id naming the first child not found. The children after it are not looked up.
    missingId: {
      id = R.id.folder_actions_btn;
      MaterialButton folderActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderActionsBtn == null) {
        break missingId;
      }

      id = R.id.folder_display_btn;
      CheckBox folderDisplayBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderDisplayBtn == null) {
        break missingId;
      }

      id = R.id.folder_icon;
      ImageView folderIcon = ViewBindings.findChildViewById(rootView, id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.folder_title;
      TextView folderTitle = ViewBindings.findChildViewById(rootView, id);
      if (folderTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so passing a view of another type throws
      // ClassCastException even when all four children exist.
      return new ListitemFolderBinding((LinearLayout) rootView, folderActionsBtn, folderDisplayBtn,
          folderIcon, folderTitle);
    }
    // Turns the numeric ID into its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
