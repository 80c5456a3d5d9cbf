/*
 * Binds a dialog layout whose RelativeLayout root holds three TextViews, a LinearLayout panel and
 * a RouteProfileView. inflate defers to bind, which looks the five views up in a fixed order. It
 * builds the binding only if each exists, else throws NullPointerException naming the first id not
 * found. Each lookup searches the whole subtree under the root's children, so a field may sit at
 * any depth.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.RouteProfileView;

public final class RouteProfileDialogBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView elevationGain;

  public final TextView elevationLoss;

  public final LinearLayout routeInfoPanel;

  public final RouteProfileView routeProfile;

  public final TextView timeToDestination;

  private RouteProfileDialogBinding(RelativeLayout rootView, TextView elevationGain,
      TextView elevationLoss, LinearLayout routeInfoPanel, RouteProfileView routeProfile,
      TextView timeToDestination) {
    this.rootView = rootView;
    this.elevationGain = elevationGain;
    this.elevationLoss = elevationLoss;
    this.routeInfoPanel = routeInfoPanel;
    this.routeProfile = routeProfile;
    this.timeToDestination = timeToDestination;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static RouteProfileDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RouteProfileDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_profile_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteProfileDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order, and the first null ends the block. For example, a missing
      // elevation_loss leaves id at R.id.elevation_loss, and route_info_panel, route_profile and
      // time_to_destination are never checked.
      id = R.id.elevation_gain;
      TextView elevationGain = ViewBindings.findChildViewById(rootView, id);
      if (elevationGain == null) {
        break missingId;
      }

      id = R.id.elevation_loss;
      TextView elevationLoss = ViewBindings.findChildViewById(rootView, id);
      if (elevationLoss == null) {
        break missingId;
      }

      id = R.id.route_info_panel;
      LinearLayout routeInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoPanel == null) {
        break missingId;
      }

      id = R.id.route_profile;
      // The result type is inferred as RouteProfileView, so a view with this id of another class
      // throws ClassCastException here rather than the missing-view error.
      RouteProfileView routeProfile = ViewBindings.findChildViewById(rootView, id);
      if (routeProfile == null) {
        break missingId;
      }

      id = R.id.time_to_destination;
      TextView timeToDestination = ViewBindings.findChildViewById(rootView, id);
      if (timeToDestination == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five lookups succeed.
      return new RouteProfileDialogBinding((RelativeLayout) rootView, elevationGain, elevationLoss,
          routeInfoPanel, routeProfile, timeToDestination);
    }
    // getResourceName turns the stored int into a name such as package:id/time_to_destination for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
