/*
 * Binds the move-folder dialog: a LinearLayout root with a folder button and a text view for the
 * folder. bind finds each child by ID in turn, keeping the current ID in id so that a failed
 * lookup can name it in the NullPointerException.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class MoveFolderDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFolder;

  @NonNull
  public final TextView trkFolder;

  private MoveFolderDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnFolder, @NonNull TextView trkFolder) {
    this.rootView = rootView;
    this.btnFolder = btnFolder;
    this.trkFolder = trkFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoveFolderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveFolderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent only for layout parameters; attachToParent true requires a non-null
    // parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.move_folder_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveFolderDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Button first, then text view; the first missing one ends the block and no binding is
      // created.
      id = R.id.btn_folder;
      ImageButton btnFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnFolder == null) {
        break missingId;
      }

      id = R.id.trk_folder;
      TextView trkFolder = ViewBindings.findChildViewById(rootView, id);
      if (trkFolder == null) {
        break missingId;
      }

      // Reached only when both views were found; the root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new MoveFolderDialogBinding((LinearLayout) rootView, btnFolder, trkFolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
