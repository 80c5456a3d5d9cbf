/*
 * Binds a status panel whose LinearLayout root holds text views for accuracy, altitude, latitude,
 * longitude and a message, plus two inner LinearLayouts named content and location. inflate builds
 * the tree from the layout resource and hands it to bind. bind resolves the seven children by id
 * in field order and throws on the first that is absent. A returned binding therefore holds all
 * seven children plus the root, each of them non-null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class GpsStatusViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accuracy;

  @NonNull
  public final TextView altitude;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView latitude;

  @NonNull
  public final LinearLayout location;

  @NonNull
  public final TextView longitude;

  @NonNull
  public final TextView msg;

  private GpsStatusViewBinding(@NonNull LinearLayout rootView, @NonNull TextView accuracy,
      @NonNull TextView altitude, @NonNull LinearLayout content, @NonNull TextView latitude,
      @NonNull LinearLayout location, @NonNull TextView longitude, @NonNull TextView msg) {
    this.rootView = rootView;
    this.accuracy = accuracy;
    this.altitude = altitude;
    this.content = content;
    this.latitude = latitude;
    this.location = location;
    this.longitude = longitude;
    this.msg = msg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsStatusViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsStatusViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView separately lets parent supply layout
    // parameters even when the root is not attached. A true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.gps_status_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsStatusViewBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the code after the labelled block knows which view
    // was missing.
    int id;
    missingId: {
      id = R.id.accuracy;
      TextView accuracy = ViewBindings.findChildViewById(rootView, id);
      if (accuracy == null) {
        break missingId;
      }

      id = R.id.altitude;
      TextView altitude = ViewBindings.findChildViewById(rootView, id);
      if (altitude == null) {
        break missingId;
      }

      // content and location are looked up as LinearLayouts, so their views must have that type at
      // runtime.
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.latitude;
      TextView latitude = ViewBindings.findChildViewById(rootView, id);
      if (latitude == null) {
        break missingId;
      }

      id = R.id.location;
      LinearLayout location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.longitude;
      TextView longitude = ViewBindings.findChildViewById(rootView, id);
      if (longitude == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      // The root is cast last. A non-LinearLayout root passes every child check and then fails
      // here with ClassCastException.
      return new GpsStatusViewBinding((LinearLayout) rootView, accuracy, altitude, content,
          latitude, location, longitude, msg);
    }
    // Only a break gets here. If latitude were the first missing view, id would be R.id.latitude
    // and the message would carry that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
