/*
 * Binds the move-tracks dialog, a LinearLayout root with a folder button and a folder text view.
 * It looks up the same btn_folder and trk_folder IDs as the move-folder binding, but in the
 * move_tracks_dialog layout, and fails the same way on a missing view.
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

public final class MoveTracksDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFolder;

  @NonNull
  public final TextView trkFolder;

  private MoveTracksDialogBinding(@NonNull LinearLayout rootView,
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
  public static MoveTracksDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveTracksDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters; the root is attached below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.move_tracks_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveTracksDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assigning id before each lookup means that, after a break, it names the view that was not
      // found.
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

      // Both children are non-null here; the cast requires the layout root to be a LinearLayout or
      // throws ClassCastException.
      return new MoveTracksDialogBinding((LinearLayout) rootView, btnFolder, trkFolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
