/*
 * Binds the select-route list item layout to three typed fields: a zoom image, a color frame and a
 * name label, all held under a LinearLayout root. Both inflate overloads inflate the layout and
 * pass the resulting view to bind. bind searches the root's children for each id in a fixed order.
 * It either builds the binding or throws, naming the first id it could not find. A caller that
 * already holds an inflated row can call bind directly and skip inflation.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView actionZoomMap;

  @NonNull
  public final FrameLayout routeColor;

  @NonNull
  public final TextView routeName;

  private ListitemSelectRouteBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView actionZoomMap, @NonNull FrameLayout routeColor,
      @NonNull TextView routeName) {
    this.rootView = rootView;
    this.actionZoomMap = actionZoomMap;
    this.routeColor = routeColor;
    this.routeName = routeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent type to build layout params for, and the row is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params that suit
    // the parent, but leaves the row unattached. The add below happens only on request, and it
    // needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.listitem_select_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectRouteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.action_zoom_map;
      AppCompatImageView actionZoomMap = ViewBindings.findChildViewById(rootView, id);
      if (actionZoomMap == null) {
        break missingId;
      }

      id = R.id.route_color;
      FrameLayout routeColor = ViewBindings.findChildViewById(rootView, id);
      if (routeColor == null) {
        break missingId;
      }

      id = R.id.route_name;
      TextView routeName = ViewBindings.findChildViewById(rootView, id);
      if (routeName == null) {
        break missingId;
      }

      return new ListitemSelectRouteBinding((LinearLayout) rootView, actionZoomMap, routeColor,
          routeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
