/*
 * Binds a dialog layout whose LinearLayout root holds an ImageButton, a CheckBox, a TextView and
 * an EditText. inflate defers to bind, which looks the four children up in a fixed order and
 * constructs the binding only when each is found. The first absent id ends the search and is
 * reported by name in a NullPointerException.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class SaveTracklogDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageButton btnFolder;

  public final CheckBox keepOnScreen;

  public final TextView trkFolder;

  public final EditText trkName;

  private SaveTracklogDialogBinding(LinearLayout rootView, ImageButton btnFolder,
      CheckBox keepOnScreen, TextView trkFolder, EditText trkName) {
    this.rootView = rootView;
    this.btnFolder = btnFolder;
    this.keepOnScreen = keepOnScreen;
    this.trkFolder = trkFolder;
    this.trkName = trkName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SaveTracklogDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SaveTracklogDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.save_tracklog_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SaveTracklogDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The order is btn_folder, keep_on_screen, trk_folder, trk_name. If keep_on_screen is
      // absent, id stays R.id.keep_on_screen and the last two are never searched.
      id = R.id.btn_folder;
      ImageButton btnFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnFolder == null) {
        break missingId;
      }

      id = R.id.keep_on_screen;
      CheckBox keepOnScreen = ViewBindings.findChildViewById(rootView, id);
      if (keepOnScreen == null) {
        break missingId;
      }

      id = R.id.trk_folder;
      // The result type comes from the variable, so a view with this id that is not a TextView
      // throws ClassCastException; an EditText would pass, since it extends TextView.
      TextView trkFolder = ViewBindings.findChildViewById(rootView, id);
      if (trkFolder == null) {
        break missingId;
      }

      id = R.id.trk_name;
      EditText trkName = ViewBindings.findChildViewById(rootView, id);
      if (trkName == null) {
        break missingId;
      }

      return new SaveTracklogDialogBinding((LinearLayout) rootView, btnFolder, keepOnScreen,
          trkFolder, trkName);
    }
    // Reached only through a break, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
