/*
 * Binds the fragment_backup layout, a LinearLayout root holding two CheckBox views, checkbox_pois
 * and checkbox_tracks. inflate builds the tree and defers to bind, which finds both boxes or
 * throws naming the first one missing.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxPois;

  @NonNull
  public final CheckBox checkboxTracks;

  private FragmentBackupBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkboxPois,
      @NonNull CheckBox checkboxTracks) {
    this.rootView = rootView;
    this.checkboxPois = checkboxPois;
    this.checkboxTracks = checkboxTracks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is separate from inflation so that bind gets the layout root; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id, which is reported below.
    int id;
    // checkbox_pois is checked before checkbox_tracks, so if both are absent the message names
    // checkbox_pois.
    missingId: {
      id = R.id.checkbox_pois;
      CheckBox checkboxPois = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPois == null) {
        break missingId;
      }

      id = R.id.checkbox_tracks;
      CheckBox checkboxTracks = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTracks == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both checkboxes have been found.
      return new FragmentBackupBinding((LinearLayout) rootView, checkboxPois, checkboxTracks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
