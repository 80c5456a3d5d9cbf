/*
 * Binds a layout whose LinearLayout root contains one required TextView. inflate passes the new
 * view to bind, which searches the root's children for the text view. bind builds the binding, or
 * throws NullPointerException carrying the resource name of the id it could not find.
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

public final class RouteDetailsFrameBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView routeDetails;

  private RouteDetailsFrameBinding(LinearLayout rootView, TextView routeDetails) {
    this.rootView = rootView;
    this.routeDetails = routeDetails;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RouteDetailsFrameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RouteDetailsFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and then calling addView keeps the inflated view as the value handed to
    // bind, whichever flag is given.
    View root = inflater.inflate(R.layout.route_details_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteDetailsFrameBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.route_details;
      // Only views below the root are searched. A root that itself had this id would not match and
      // would be reported as missing.
      TextView routeDetails = ViewBindings.findChildViewById(rootView, id);
      if (routeDetails == null) {
        break missingId;
      }

      return new RouteDetailsFrameBinding((LinearLayout) rootView, routeDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
