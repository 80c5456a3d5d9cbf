/*
 * Binds view_location_info, a set of five TextViews for altitude, bearing, coordinates, satellite
 * count and speed, but unlike the other bindings it has no root of its own. The single inflate
 * overload requires a parent, inflates the layout straight into it, and binds the parent, so
 * getRoot returns the caller's container. bind looks up the five TextViews by ID in order and
 * throws naming the first missing one. With no cast on the root, any View can serve as the
 * container.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ViewLocationInfoBinding implements ViewBinding {
  /**
   * Declared as plain View because it is the container passed in, not a view built from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView locAltitudeValue;

  @NonNull
  public final TextView locBearingValue;

  @NonNull
  public final TextView locCoordsValue;

  @NonNull
  public final TextView locSatellitesValue;

  @NonNull
  public final TextView locSpeedValue;

  private ViewLocationInfoBinding(@NonNull View rootView, @NonNull TextView locAltitudeValue,
      @NonNull TextView locBearingValue, @NonNull TextView locCoordsValue,
      @NonNull TextView locSatellitesValue, @NonNull TextView locSpeedValue) {
    this.rootView = rootView;
    this.locAltitudeValue = locAltitudeValue;
    this.locBearingValue = locBearingValue;
    this.locCoordsValue = locCoordsValue;
    this.locSatellitesValue = locSatellitesValue;
    this.locSpeedValue = locSpeedValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLocationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are placed into it; this check fails with
    // the argument named before inflation is tried.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to it, so no
    // manual addView follows.
    inflater.inflate(R.layout.view_location_info, parent);
    // Lookups run against the whole parent, so the five IDs are found among everything under that
    // container, not only the views just inflated.
    return bind(parent);
  }

  @NonNull
  public static ViewLocationInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup records its ID first, so a break leaves id naming the missing view; all five
      // must be present to reach the return.
      id = R.id.loc_altitude_value;
      TextView locAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (locAltitudeValue == null) {
        break missingId;
      }

      id = R.id.loc_bearing_value;
      TextView locBearingValue = ViewBindings.findChildViewById(rootView, id);
      if (locBearingValue == null) {
        break missingId;
      }

      id = R.id.loc_coords_value;
      TextView locCoordsValue = ViewBindings.findChildViewById(rootView, id);
      if (locCoordsValue == null) {
        break missingId;
      }

      id = R.id.loc_satellites_value;
      TextView locSatellitesValue = ViewBindings.findChildViewById(rootView, id);
      if (locSatellitesValue == null) {
        break missingId;
      }

      id = R.id.loc_speed_value;
      TextView locSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (locSpeedValue == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type is accepted as the root.
      return new ViewLocationInfoBinding(rootView, locAltitudeValue, locBearingValue,
          locCoordsValue, locSatellitesValue, locSpeedValue);
    }
    // Converts the failed ID into its resource name for the message; for example, a missing
    // loc_speed_value is reported by name after the other four were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
