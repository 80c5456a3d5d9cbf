/*
 * Wraps a layout whose root is a LineChart and exposes that one view as both getRoot() and
 * lineChart. bind checks only for null and casts, so a root of another type throws
 * ClassCastException. There is no child lookup and no missing-view message.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.misanix.hellaspath.R;

public final class RouteProfileViewBinding implements ViewBinding {
  private final LineChart rootView;

  public final LineChart lineChart;

  private RouteProfileViewBinding(LineChart rootView, LineChart lineChart) {
    this.rootView = rootView;
    this.lineChart = lineChart;
  }

  @Override
  public LineChart getRoot() {
    return rootView;
  }

  public static RouteProfileViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RouteProfileViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the chart as the returned view; addView attaches it only when
    // asked.
    View root = inflater.inflate(R.layout.route_profile_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteProfileViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LineChart lineChart = (LineChart) rootView;

    return new RouteProfileViewBinding((LineChart) rootView, lineChart);
  }
}
