/*
 * Binds preference_range_slider_layout, a LinearLayout holding a Material RangeSlider and a title
 * text. Both inflate overloads create the layout and hand it to bind. bind looks up range_slider
 * before title and constructs the binding only when both exist.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.misanix.hellaspath.R;

public final class PreferenceRangeSliderLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * A RangeSlider can hold several thumb values. The binding exposes the widget only, so reading
   * or setting values and listeners is left to the holder.
   */
  public final RangeSlider rangeSlider;

  public final TextView title;

  private PreferenceRangeSliderLayoutBinding(LinearLayout rootView, RangeSlider rangeSlider,
      TextView title) {
    this.rootView = rootView;
    this.rangeSlider = rangeSlider;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PreferenceRangeSliderLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceRangeSliderLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_range_slider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceRangeSliderLayoutBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.range_slider;
      RangeSlider rangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (rangeSlider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PreferenceRangeSliderLayoutBinding((LinearLayout) rootView, rangeSlider, title);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, for
    // example com.misanix.hellaspath:id/range_slider when the slider is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
