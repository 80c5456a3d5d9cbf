/*
 * Binds preference_widget_color, a FrameLayout root with one child, color_box, typed as plain
 * View. inflate creates and optionally attaches the layout, then bind confirms color_box exists
 * under it before building the instance.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class PreferenceWidgetColorBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Held as View, so whatever widget sits at color_box is accepted. Callers get only View methods
   * on it, such as setting its background.
   */
  public final View colorBox;

  private PreferenceWidgetColorBinding(FrameLayout rootView, View colorBox) {
    this.rootView = rootView;
    this.colorBox = colorBox;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PreferenceWidgetColorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceWidgetColorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_widget_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceWidgetColorBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.color_box;
      View colorBox = ViewBindings.findChildViewById(rootView, id);
      if (colorBox == null) {
        break missingId;
      }

      // Reached only when color_box was found; the root must be a FrameLayout or the cast throws.
      return new PreferenceWidgetColorBinding((FrameLayout) rootView, colorBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
