/*
 * Binds a layout whose LinearLayout root holds one required TextView. Each inflate overload ends
 * in bind, which finds the text view among the root's children. It returns the binding or throws
 * NullPointerException naming the id; the root cast follows the lookup.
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

public final class RouteDescriptionFrameBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView routeDesc;

  private RouteDescriptionFrameBinding(LinearLayout rootView, TextView routeDesc) {
    this.rootView = rootView;
    this.routeDesc = routeDesc;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RouteDescriptionFrameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RouteDescriptionFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated root, not the parent. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.route_description_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteDescriptionFrameBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.route_desc;
      // A view with this id but not a TextView throws ClassCastException at this assignment
      // instead of being reported as missing.
      TextView routeDesc = ViewBindings.findChildViewById(rootView, id);
      if (routeDesc == null) {
        break missingId;
      }

      return new RouteDescriptionFrameBinding((LinearLayout) rootView, routeDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
