/*
 * Binds the follow track menu layout, a LinearLayout root that acts as the menu. It holds a title
 * row, an alert box, a message text, text views for distance and time to destination, a play
 * recording row and a stop following button. Both inflate paths end in bind. bind looks up eight
 * child views by id in a fixed order and throws a NullPointerException naming the first one
 * missing. Callers use the public fields to update the texts and attach listeners once bind has
 * succeeded.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FragmentFollowTrackMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionPlayRecording;

  @NonNull
  public final LinearLayout alertBox;

  /**
   * The same view as rootView, exposed under the menu's name.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView distanceToDestination;

  @NonNull
  public final TextView msg;

  /**
   * Typed as MaterialButton: whatever view carries the stop_following_btn id is cast to this type
   * in bind, so a different widget type there fails with ClassCastException.
   */
  @NonNull
  public final MaterialButton stopFollowingBtn;

  @NonNull
  public final TextView timeToDestination;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private FragmentFollowTrackMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionPlayRecording, @NonNull LinearLayout alertBox,
      @NonNull LinearLayout contextMenu, @NonNull TextView distanceToDestination,
      @NonNull TextView msg, @NonNull MaterialButton stopFollowingBtn,
      @NonNull TextView timeToDestination, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionPlayRecording = actionPlayRecording;
    this.alertBox = alertBox;
    this.contextMenu = contextMenu;
    this.distanceToDestination = distanceToDestination;
    this.msg = msg;
    this.stopFollowingBtn = stopFollowingBtn;
    this.timeToDestination = timeToDestination;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowTrackMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowTrackMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. The view is attached
    // afterwards when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_follow_track_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowTrackMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      id = R.id.action_play_recording;
      LinearLayout actionPlayRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionPlayRecording == null) {
        break missingId;
      }

      id = R.id.alert_box;
      LinearLayout alertBox = ViewBindings.findChildViewById(rootView, id);
      if (alertBox == null) {
        break missingId;
      }

      // The root is the menu, so this step does no lookup and cannot break out of the block.
      LinearLayout contextMenu = (LinearLayout) rootView;

      id = R.id.distance_to_destination;
      TextView distanceToDestination = ViewBindings.findChildViewById(rootView, id);
      if (distanceToDestination == null) {
        break missingId;
      }

      // msg is checked before time_to_destination, so if both are absent, msg is the one reported.
      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.stop_following_btn;
      MaterialButton stopFollowingBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopFollowingBtn == null) {
        break missingId;
      }

      id = R.id.time_to_destination;
      TextView timeToDestination = ViewBindings.findChildViewById(rootView, id);
      if (timeToDestination == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout's root is another type.
      return new FragmentFollowTrackMenuBinding((LinearLayout) rootView, actionPlayRecording,
          alertBox, contextMenu, distanceToDestination, msg, stopFollowingBtn, timeToDestination,
          title, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
