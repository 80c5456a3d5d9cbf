/*
 * Gives typed access to the five TextViews of the view_user_info layout. inflate adds the layout's
 * views into the supplied parent and binds that parent, which getRoot then returns. bind resolves
 * the five ids in order. It either builds the binding or throws a NullPointerException for the
 * first id it cannot find.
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

public final class ViewUserInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView userAltitudeValue;

  @NonNull
  public final TextView userBearingValue;

  @NonNull
  public final TextView userCoordsValue;

  @NonNull
  public final TextView userSpeedValue;

  @NonNull
  public final TextView userUpdateValue;

  private ViewUserInfoBinding(@NonNull View rootView, @NonNull TextView userAltitudeValue,
      @NonNull TextView userBearingValue, @NonNull TextView userCoordsValue,
      @NonNull TextView userSpeedValue, @NonNull TextView userUpdateValue) {
    this.rootView = rootView;
    this.userAltitudeValue = userAltitudeValue;
    this.userBearingValue = userBearingValue;
    this.userCoordsValue = userCoordsValue;
    this.userSpeedValue = userSpeedValue;
    this.userUpdateValue = userUpdateValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is attached into parent and bound through it, so a null parent is rejected at
    // once with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the views to that parent, so bind
    // searches parent for the five ids.
    inflater.inflate(R.layout.view_user_info, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewUserInfoBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails it still holds that failing id for the
    // error message. Example: if user_altitude_value and user_bearing_value are found but
    // user_coords_value is not, id is user_coords_value and the last two ids are never tried.
    int id;
    missingId: {
      id = R.id.user_altitude_value;
      TextView userAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (userAltitudeValue == null) {
        break missingId;
      }

      id = R.id.user_bearing_value;
      TextView userBearingValue = ViewBindings.findChildViewById(rootView, id);
      if (userBearingValue == null) {
        break missingId;
      }

      id = R.id.user_coords_value;
      TextView userCoordsValue = ViewBindings.findChildViewById(rootView, id);
      if (userCoordsValue == null) {
        break missingId;
      }

      id = R.id.user_speed_value;
      TextView userSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (userSpeedValue == null) {
        break missingId;
      }

      id = R.id.user_update_value;
      TextView userUpdateValue = ViewBindings.findChildViewById(rootView, id);
      if (userUpdateValue == null) {
        break missingId;
      }

      return new ViewUserInfoBinding(rootView, userAltitudeValue, userBearingValue,
          userCoordsValue, userSpeedValue, userUpdateValue);
    }
    // Reached only when a lookup returned null. The message gives the full name, for example
    // "com.misanix.hellaspath:id/user_speed_value".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
