/*
 * Binds the navigation dialog: a LinearLayout root with a RadioGroup, three radio buttons and a
 * text view for a track name. inflate builds the tree and passes it to bind, which looks up the
 * five children in a fixed order; the first missing one ends the labelled block and its ID is
 * reported in a NullPointerException, so no partial binding is ever returned.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class NavigationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup myRadioGroup;

  @NonNull
  public final RadioButton trackCurrent;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final RadioButton trackStart;

  @NonNull
  public final RadioButton trackStop;

  private NavigationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup myRadioGroup, @NonNull RadioButton trackCurrent,
      @NonNull TextView trackName, @NonNull RadioButton trackStart,
      @NonNull RadioButton trackStop) {
    this.rootView = rootView;
    this.myRadioGroup = myRadioGroup;
    this.trackCurrent = trackCurrent;
    this.trackName = trackName;
    this.trackStart = trackStart;
    this.trackStop = trackStop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching lets the parent's type decide the root's layout
    // parameters; addView attaches only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.navigation_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the ID that
      // failed; if the RadioGroup is found but track_start is not, the message names track_start.
      id = R.id.myRadioGroup;
      RadioGroup myRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (myRadioGroup == null) {
        break missingId;
      }

      id = R.id.track_current;
      RadioButton trackCurrent = ViewBindings.findChildViewById(rootView, id);
      if (trackCurrent == null) {
        break missingId;
      }

      id = R.id.track_name;
      TextView trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.track_start;
      RadioButton trackStart = ViewBindings.findChildViewById(rootView, id);
      if (trackStart == null) {
        break missingId;
      }

      id = R.id.track_stop;
      RadioButton trackStop = ViewBindings.findChildViewById(rootView, id);
      if (trackStop == null) {
        break missingId;
      }

      // All five views are non-null here, matching the NonNull fields; the root cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new NavigationDialogBinding((LinearLayout) rootView, myRadioGroup, trackCurrent,
          trackName, trackStart, trackStop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
