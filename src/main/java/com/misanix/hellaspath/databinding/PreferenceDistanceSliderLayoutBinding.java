/*
 * Wraps the preference_distance_slider_layout layout by its ConstraintLayout root only. No child
 * views are exposed, so callers needing a child must find it on getRoot themselves.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class PreferenceDistanceSliderLayoutBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  private PreferenceDistanceSliderLayoutBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PreferenceDistanceSliderLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceDistanceSliderLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_distance_slider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceDistanceSliderLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The null check above runs first, so a null argument gives a NullPointerException naming
    // rootView. A non-null root of another layout type fails this cast with ClassCastException
    // instead.
    return new PreferenceDistanceSliderLayoutBinding((ConstraintLayout) rootView);
  }
}
