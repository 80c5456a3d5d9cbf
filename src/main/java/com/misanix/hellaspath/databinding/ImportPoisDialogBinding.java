/*
 * Binds the POI import dialog layout: a LinearLayout root holding a folder-select image button, a
 * folder text and an editable name field. inflate builds the tree from the layout resource and
 * hands it to bind. bind resolves the three children by id and throws on the first one absent,
 * naming its resource.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ImportPoisDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton folderSelect;

  @NonNull
  public final TextView trkFolder;

  @NonNull
  public final EditText trkName;

  private ImportPoisDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton folderSelect, @NonNull TextView trkFolder, @NonNull EditText trkName) {
    this.rootView = rootView;
    this.folderSelect = folderSelect;
    this.trkFolder = trkFolder;
    this.trkName = trkName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportPoisDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportPoisDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. parent, if given, only supplies layout parameters until the
    // addView below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.import_pois_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportPoisDialogBinding bind(@NonNull View rootView) {
    // Set before each lookup, so that after a break it names the view that was not found.
    int id;
    missingId: {
      // These three ids are the same constants that ImportKmlDialogBinding looks up. Each bind
      // searches only under the root it is given, so the two dialogs do not find each other's
      // views.
      id = R.id.folder_select;
      ImageButton folderSelect = ViewBindings.findChildViewById(rootView, id);
      if (folderSelect == null) {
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

      // Reached only when all three children were found. The root is then cast to LinearLayout.
      return new ImportPoisDialogBinding((LinearLayout) rootView, folderSelect, trkFolder,
          trkName);
    }
    // Reached only by break. getResourceName gives the full package:type/entry name of the missing
    // id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
