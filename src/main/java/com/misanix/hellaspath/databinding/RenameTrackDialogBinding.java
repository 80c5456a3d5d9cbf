/*
 * Binds a layout whose TextInputLayout root wraps one required EditText. bind casts the root first
 * and uses it as both root and layoutRenameTrack. It then looks up the text field and throws
 * NullPointerException naming the id if that field is not found.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class RenameTrackDialogBinding implements ViewBinding {
  private final TextInputLayout rootView;

  public final TextInputLayout layoutRenameTrack;

  public final EditText trackName;

  private RenameTrackDialogBinding(TextInputLayout rootView, TextInputLayout layoutRenameTrack,
      EditText trackName) {
    this.rootView = rootView;
    this.layoutRenameTrack = layoutRenameTrack;
    this.trackName = trackName;
  }

  @Override
  public TextInputLayout getRoot() {
    return rootView;
  }

  public static RenameTrackDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenameTrackDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.rename_track_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenameTrackDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // even when the child exists, unlike the bindings here that cast last.
      TextInputLayout layoutRenameTrack = (TextInputLayout) rootView;

      id = R.id.track_name;
      EditText trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      // Passing the same object twice means getRoot() and layoutRenameTrack always refer to one
      // view.
      return new RenameTrackDialogBinding(layoutRenameTrack, layoutRenameTrack, trackName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
