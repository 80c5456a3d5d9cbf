/*
 * Binds a layout whose LinearLayout root holds one required TextView. Both inflate overloads end
 * in bind, which looks the text view up under the root. bind builds the binding, or throws
 * NullPointerException whose message gives the resource name of the id not found.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class RouteStatisticsFrameBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView routeStats;

  private RouteStatisticsFrameBinding(LinearLayout rootView, TextView routeStats) {
    this.rootView = rootView;
    this.routeStats = routeStats;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RouteStatisticsFrameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RouteStatisticsFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated detached and added afterwards, so bind always receives the inflated
    // root. A null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.route_statistics_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteStatisticsFrameBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.route_stats;
      // An EditText with this id would pass, since it extends TextView. A view of an unrelated
      // class throws ClassCastException here.
      TextView routeStats = ViewBindings.findChildViewById(rootView, id);
      if (routeStats == null) {
        break missingId;
      }

      return new RouteStatisticsFrameBinding((LinearLayout) rootView, routeStats);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
