/*
 * Binds the KML import dialog layout: a LinearLayout root holding a folder-select image button, a
 * folder text, an editable name field and three check boxes. inflate builds the tree from the
 * layout resource and passes it to bind, which can also be called on any root inflated elsewhere.
 * bind looks up the six children by id in field order and throws on the first one missing, so a
 * binding that is returned holds every child.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ImportKmlDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton folderSelect;

  @NonNull
  public final CheckBox retainFolders;

  @NonNull
  public final CheckBox retainStyle;

  @NonNull
  public final CheckBox showTrackBtn;

  @NonNull
  public final TextView trkFolder;

  /**
   * Typed as EditText, while trkFolder is a plain TextView.
   */
  @NonNull
  public final EditText trkName;

  private ImportKmlDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton folderSelect, @NonNull CheckBox retainFolders,
      @NonNull CheckBox retainStyle, @NonNull CheckBox showTrackBtn,
      @NonNull TextView trkFolder, @NonNull EditText trkName) {
    this.rootView = rootView;
    this.folderSelect = folderSelect;
    this.retainFolders = retainFolders;
    this.retainStyle = retainStyle;
    this.showTrackBtn = showTrackBtn;
    this.trkFolder = trkFolder;
    this.trkName = trkName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportKmlDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportKmlDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When attachToParent is true, attaching happens
    // via addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.import_kml_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportKmlDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, on break, it identifies the missing view, for example
    // R.id.retain_style if that check box is absent.
    int id;
    missingId: {
      id = R.id.folder_select;
      ImageButton folderSelect = ViewBindings.findChildViewById(rootView, id);
      if (folderSelect == null) {
        break missingId;
      }

      id = R.id.retain_folders;
      // All three check boxes are looked up as CheckBox, so each of those views must have that
      // type at runtime.
      CheckBox retainFolders = ViewBindings.findChildViewById(rootView, id);
      if (retainFolders == null) {
        break missingId;
      }

      id = R.id.retain_style;
      CheckBox retainStyle = ViewBindings.findChildViewById(rootView, id);
      if (retainStyle == null) {
        break missingId;
      }

      id = R.id.show_track_btn;
      CheckBox showTrackBtn = ViewBindings.findChildViewById(rootView, id);
      if (showTrackBtn == null) {
        break missingId;
      }

      id = R.id.trk_folder;
      TextView trkFolder = ViewBindings.findChildViewById(rootView, id);
      if (trkFolder == null) {
        break missingId;
      }

      id = R.id.trk_name;
      EditText trkName = ViewBindings.findChildViewById(rootView, id);
      if (trkName == null) {
        break missingId;
      }

      // Runs only when every lookup found its view. The root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new ImportKmlDialogBinding((LinearLayout) rootView, folderSelect, retainFolders,
          retainStyle, showTrackBtn, trkFolder, trkName);
    }
    // Only a break reaches this line. The message adds the full resource name of the id that was
    // left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
