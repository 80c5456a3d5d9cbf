/*
 * Wraps the new_track_dialog layout, whose root must be a LinearLayout, and exposes its single
 * plain EditText for the track name. Both inflate overloads funnel into bind, which is also the
 * entry point for a root inflated elsewhere.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class NewTrackDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditText trackName;

  private NewTrackDialogBinding(LinearLayout rootView, EditText trackName) {
    this.rootView = rootView;
    this.trackName = trackName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewTrackDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewTrackDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_track_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewTrackDialogBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the error path
    // below. That path turns the missing id into its resource name, for example
    // com.misanix.hellaspath:id/track_name, for the exception message.
    missingId: {
      id = R.id.track_name;
      EditText trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      return new NewTrackDialogBinding((LinearLayout) rootView, trackName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
