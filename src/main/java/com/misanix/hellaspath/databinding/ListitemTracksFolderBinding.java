/*
 * Binds the tracks folder list item: an actions button, two check boxes, an icon and a title label
 * under a LinearLayout root. Both inflate paths end in bind, which resolves every child by id in
 * alphabetical field order. A successful lookup fills a final field on the new binding. The first
 * failed lookup ends the search and throws a NullPointerException naming that id's resource.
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

public final class ListitemTracksFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton folderActionsBtn;

  @NonNull
  public final CheckBox folderDisplayBtn;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final CheckBox folderSelectBtn;

  @NonNull
  public final TextView folderTitle;

  private ListitemTracksFolderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton folderActionsBtn, @NonNull CheckBox folderDisplayBtn,
      @NonNull ImageView folderIcon, @NonNull CheckBox folderSelectBtn,
      @NonNull TextView folderTitle) {
    this.rootView = rootView;
    this.folderActionsBtn = folderActionsBtn;
    this.folderDisplayBtn = folderDisplayBtn;
    this.folderIcon = folderIcon;
    this.folderSelectBtn = folderSelectBtn;
    this.folderTitle = folderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemTracksFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTracksFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the row layout params that suit the
    // parent. The manual addView then attaches it only when asked, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.listitem_tracks_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTracksFolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The five lookups share one id variable. For example, if folder_icon is missing, the break
    // leaves id at folder_icon, so the later folder_select_btn and folder_title are never searched
    // and not reported.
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

      id = R.id.folder_select_btn;
      CheckBox folderSelectBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderSelectBtn == null) {
        break missingId;
      }

      id = R.id.folder_title;
      TextView folderTitle = ViewBindings.findChildViewById(rootView, id);
      if (folderTitle == null) {
        break missingId;
      }

      // folderDisplayBtn and folderSelectBtn are both CheckBoxes. Swapping them here would
      // compile, so the argument order must match the constructor's parameters.
      return new ListitemTracksFolderBinding((LinearLayout) rootView, folderActionsBtn,
          folderDisplayBtn, folderIcon, folderSelectBtn, folderTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
