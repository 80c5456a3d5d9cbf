/*
 * Binds the mountain row of the route selection list: a name label, a subtitle label and a zoom
 * image button under a LinearLayout root. Either inflate overload inflates the layout and hands
 * the view to bind. bind looks each id up among the root's children and returns a binding whose
 * fields are all non-null. If any lookup fails, it throws before a binding exists, so a caller
 * never sees a partly filled binding.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectRouteMountainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mountainName;

  @NonNull
  public final TextView mountainSubtitle;

  @NonNull
  public final AppCompatImageView mountainZoomButton;

  private ListitemSelectRouteMountainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mountainName, @NonNull TextView mountainSubtitle,
      @NonNull AppCompatImageView mountainZoomButton) {
    this.rootView = rootView;
    this.mountainName = mountainName;
    this.mountainSubtitle = mountainSubtitle;
    this.mountainZoomButton = mountainZoomButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectRouteMountainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectRouteMountainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_route_mountain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectRouteMountainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The checks run in field order and stop at the first null. For example, if both
    // mountain_subtitle and mountain_zoom_button are absent, id still holds mountain_subtitle when
    // the break skips the return. Only that id is named, and the zoom button is never searched.
    missingId: {
      id = R.id.mountain_name;
      TextView mountainName = ViewBindings.findChildViewById(rootView, id);
      if (mountainName == null) {
        break missingId;
      }

      id = R.id.mountain_subtitle;
      TextView mountainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mountainSubtitle == null) {
        break missingId;
      }

      id = R.id.mountain_zoom_button;
      AppCompatImageView mountainZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (mountainZoomButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so passing bind a view of any other class throws
      // ClassCastException here instead of the missing-view exception.
      return new ListitemSelectRouteMountainBinding((LinearLayout) rootView, mountainName,
          mountainSubtitle, mountainZoomButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
