/*
 * Binds track_profile_view, a RelativeLayout holding a LineChart and an altitude TextView inside
 * its own LinearLayout container. bind finds these three views by ID and either returns a binding
 * with all of them set or throws naming the first missing ID. Callers then draw into lineChart and
 * write into altitude through the public fields.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.misanix.hellaspath.R;

public final class TrackProfileViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView altitude;

  @NonNull
  public final LinearLayout altitudeContainer;

  /**
   * LineChart comes from the MPAndroidChart library; the layout must declare that exact view type
   * under line_chart.
   */
  @NonNull
  public final LineChart lineChart;

  private TrackProfileViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView altitude,
      @NonNull LinearLayout altitudeContainer, @NonNull LineChart lineChart) {
    this.rootView = rootView;
    this.altitude = altitude;
    this.altitudeContainer = altitudeContainer;
    this.lineChart = lineChart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is built without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually below; passing true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.track_profile_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackProfileViewBinding bind(@NonNull View rootView) {
    int id;
    // Order is altitude, its container, then the chart; the first one missing ends the search and
    // decides the error message.
    missingId: {
      id = R.id.altitude;
      TextView altitude = ViewBindings.findChildViewById(rootView, id);
      if (altitude == null) {
        break missingId;
      }

      id = R.id.altitude_container;
      LinearLayout altitudeContainer = ViewBindings.findChildViewById(rootView, id);
      if (altitudeContainer == null) {
        break missingId;
      }

      id = R.id.line_chart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root that is not a
      // RelativeLayout throws ClassCastException here.
      return new TrackProfileViewBinding((RelativeLayout) rootView, altitude, altitudeContainer,
          lineChart);
    }
    // id still holds the ID of the lookup that failed, which getResourceName turns into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
