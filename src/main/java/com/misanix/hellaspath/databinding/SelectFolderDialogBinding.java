/*
 * Binds the select_folder_dialog layout. Either inflate overload builds the view tree, and bind
 * looks up five children by id: an ImageButton, a RelativeLayout, a RecyclerView and two
 * TextViews. bind constructs the binding only when all five exist, so the public fields are final
 * and non-null. The root must be a LinearLayout, because bind casts it before constructing.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class SelectFolderDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCreateFolder;

  @NonNull
  public final RelativeLayout directoryInfo;

  @NonNull
  public final RecyclerView folderList;

  @NonNull
  public final TextView selectedFolder;

  @NonNull
  public final TextView selectedFolderLabel;

  /**
   * Private, so only bind creates instances, after every lookup has succeeded.
   */
  private SelectFolderDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCreateFolder, @NonNull RelativeLayout directoryInfo,
      @NonNull RecyclerView folderList, @NonNull TextView selectedFolder,
      @NonNull TextView selectedFolderLabel) {
    this.rootView = rootView;
    this.btnCreateFolder = btnCreateFolder;
    this.directoryInfo = directoryInfo;
    this.folderList = folderList;
    this.selectedFolder = selectedFolder;
    this.selectedFolderLabel = selectedFolderLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFolderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams, and the caller must
    // attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFolderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root. The parent only supplies
    // the LayoutParams type for that root.
    View root = inflater.inflate(R.layout.select_folder_dialog, parent, false);
    // A true flag with a null parent throws NullPointerException here, because addView is called
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFolderDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the current lookup's id when the block is left early. The first absent view in the
    // order btn_create_folder, directory_info, folder_list, selected_folder, selected_folder_label
    // is the one reported.
    missingId: {
      id = R.id.btn_create_folder;
      ImageButton btnCreateFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateFolder == null) {
        break missingId;
      }

      id = R.id.directory_info;
      RelativeLayout directoryInfo = ViewBindings.findChildViewById(rootView, id);
      if (directoryInfo == null) {
        break missingId;
      }

      id = R.id.folder_list;
      RecyclerView folderList = ViewBindings.findChildViewById(rootView, id);
      if (folderList == null) {
        break missingId;
      }

      id = R.id.selected_folder;
      TextView selectedFolder = ViewBindings.findChildViewById(rootView, id);
      if (selectedFolder == null) {
        break missingId;
      }

      id = R.id.selected_folder_label;
      TextView selectedFolderLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectedFolderLabel == null) {
        break missingId;
      }

      // Reached only when all five lookups found their views; the cast requires a LinearLayout
      // root.
      return new SelectFolderDialogBinding((LinearLayout) rootView, btnCreateFolder, directoryInfo,
          folderList, selectedFolder, selectedFolderLabel);
    }
    // Turns the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
