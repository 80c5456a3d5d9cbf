/*
 * Gives typed access to the eight required child views of the activity_broadcast_location layout,
 * whose root must be a LinearLayout. inflate creates the view tree and always finishes in bind.
 * bind looks the children up one by one, recording each id before its search. The first null ends
 * the labeled block and leads to a NullPointerException with that id's resource name. Otherwise a
 * binding is built whose public final fields give direct access to the content area, progress bar,
 * share controls, broadcast toggle and toolbar.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ActivityBroadcastLocationBinding implements ViewBinding {
  /**
   * Cast from the inflated or supplied root and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton shareLinkBtn;

  @NonNull
  public final LinearLayout shareLinkLayout;

  @NonNull
  public final AppCompatImageView toggleBroadcastBtn;

  @NonNull
  public final TextView toggleBroadcastLabel;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBroadcastLocationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull MaterialButton helpButton,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton shareLinkBtn,
      @NonNull LinearLayout shareLinkLayout, @NonNull AppCompatImageView toggleBroadcastBtn,
      @NonNull TextView toggleBroadcastLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.helpButton = helpButton;
    this.progressBar = progressBar;
    this.shareLinkBtn = shareLinkBtn;
    this.shareLinkLayout = shareLinkLayout;
    this.toggleBroadcastBtn = toggleBroadcastBtn;
    this.toggleBroadcastLabel = toggleBroadcastLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBroadcastLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBroadcastLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. A true attachToParent is honoured by the explicit
    // addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_broadcast_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBroadcastLocationBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Breaking out of this block skips the return and falls through to the throw, with id holding
    // the lookup that failed.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.help_button;
      MaterialButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The progress bar is required like any other view, so a layout variant without it makes
      // bind fail.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.share_link_btn;
      MaterialButton shareLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkBtn == null) {
        break missingId;
      }

      id = R.id.share_link_layout;
      LinearLayout shareLinkLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkLayout == null) {
        break missingId;
      }

      id = R.id.toggle_broadcast_btn;
      // The broadcast toggle is an AppCompatImageView, so the binding gives no click behaviour of
      // its own.
      AppCompatImageView toggleBroadcastBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleBroadcastBtn == null) {
        break missingId;
      }

      id = R.id.toggle_broadcast_label;
      TextView toggleBroadcastLabel = ViewBindings.findChildViewById(rootView, id);
      if (toggleBroadcastLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new ActivityBroadcastLocationBinding((LinearLayout) rootView, content, helpButton,
          progressBar, shareLinkBtn, shareLinkLayout, toggleBroadcastBtn, toggleBroadcastLabel,
          toolbar);
    }
    // The message carries the resource name of the failed id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
