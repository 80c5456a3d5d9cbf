/*
 * Binds the track list item, eleven child views under a LinearLayout root. There are five labels
 * (title, date, duration, length, visibility), an icon and a preview image, two check boxes, an
 * actions button and an info grid. The inflate overloads inflate the layout and give its root to
 * bind. bind looks up the ids in alphabetical field order, one at a time. It builds the binding
 * only when all eleven are found. Otherwise it throws with the resource name of the first missing
 * id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ListitemTrackBinding implements ViewBinding {
  /**
   * Root of the row, handed out by getRoot. It is filled by casting the view given to bind, so
   * that view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton trackActionsBtn;

  @NonNull
  public final TextView trackDate;

  @NonNull
  public final CheckBox trackDisplayBtn;

  @NonNull
  public final TextView trackDuration;

  @NonNull
  public final ImageView trackIcon;

  @NonNull
  public final GridLayout trackInfo;

  @NonNull
  public final TextView trackLength;

  @NonNull
  public final ImageView trackPreview;

  @NonNull
  public final CheckBox trackSelected;

  @NonNull
  public final TextView trackTitle;

  @NonNull
  public final TextView trackVisibility;

  private ListitemTrackBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton trackActionsBtn, @NonNull TextView trackDate,
      @NonNull CheckBox trackDisplayBtn, @NonNull TextView trackDuration,
      @NonNull ImageView trackIcon, @NonNull GridLayout trackInfo, @NonNull TextView trackLength,
      @NonNull ImageView trackPreview, @NonNull CheckBox trackSelected,
      @NonNull TextView trackTitle, @NonNull TextView trackVisibility) {
    this.rootView = rootView;
    this.trackActionsBtn = trackActionsBtn;
    this.trackDate = trackDate;
    this.trackDisplayBtn = trackDisplayBtn;
    this.trackDuration = trackDuration;
    this.trackIcon = trackIcon;
    this.trackInfo = trackInfo;
    this.trackLength = trackLength;
    this.trackPreview = trackPreview;
    this.trackSelected = trackSelected;
    this.trackTitle = trackTitle;
    this.trackVisibility = trackVisibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it, while attaching
    // is left to the explicit addView below. That call runs only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // For example, if the layout lacks track_preview, the seven lookups before it succeed and the
    // eighth breaks out. The last three ids are then never searched, so the message names
    // track_preview even if later views are missing too.
    missingId: {
      id = R.id.track_actions_btn;
      MaterialButton trackActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackActionsBtn == null) {
        break missingId;
      }

      id = R.id.track_date;
      TextView trackDate = ViewBindings.findChildViewById(rootView, id);
      if (trackDate == null) {
        break missingId;
      }

      id = R.id.track_display_btn;
      CheckBox trackDisplayBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackDisplayBtn == null) {
        break missingId;
      }

      id = R.id.track_duration;
      TextView trackDuration = ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.track_icon;
      ImageView trackIcon = ViewBindings.findChildViewById(rootView, id);
      if (trackIcon == null) {
        break missingId;
      }

      id = R.id.track_info;
      GridLayout trackInfo = ViewBindings.findChildViewById(rootView, id);
      if (trackInfo == null) {
        break missingId;
      }

      id = R.id.track_length;
      TextView trackLength = ViewBindings.findChildViewById(rootView, id);
      if (trackLength == null) {
        break missingId;
      }

      id = R.id.track_preview;
      ImageView trackPreview = ViewBindings.findChildViewById(rootView, id);
      if (trackPreview == null) {
        break missingId;
      }

      id = R.id.track_selected;
      CheckBox trackSelected = ViewBindings.findChildViewById(rootView, id);
      if (trackSelected == null) {
        break missingId;
      }

      id = R.id.track_title;
      TextView trackTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackTitle == null) {
        break missingId;
      }

      id = R.id.track_visibility;
      TextView trackVisibility = ViewBindings.findChildViewById(rootView, id);
      if (trackVisibility == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Five of them are TextViews,
      // so swapping two labels would still compile and silently bind the wrong view to each field.
      return new ListitemTrackBinding((LinearLayout) rootView, trackActionsBtn, trackDate,
          trackDisplayBtn, trackDuration, trackIcon, trackInfo, trackLength, trackPreview,
          trackSelected, trackTitle, trackVisibility);
    }
    // The id left in the variable is the one whose lookup failed. getResourceName turns it into a
    // package:id/entry name for the message, for example one ending in :id/track_visibility.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
