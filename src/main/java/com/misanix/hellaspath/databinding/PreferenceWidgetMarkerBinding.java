/*
 * Wraps a layout whose root is an ImageView and exposes that one view twice, as getRoot() and as
 * icon. Both inflate overloads end in bind. bind checks only for null and then casts, so a root of
 * another type throws ClassCastException instead of a missing-view message.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class PreferenceWidgetMarkerBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView icon;

  private PreferenceWidgetMarkerBinding(ImageView rootView, ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static PreferenceWidgetMarkerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceWidgetMarkerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters, and the inflated view
    // is added by hand. A true flag with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.preference_widget_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceWidgetMarkerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView icon = (ImageView) rootView;

    return new PreferenceWidgetMarkerBinding((ImageView) rootView, icon);
  }
}
