/*
 * Binds the activity_compass layout, a ConstraintLayout root with five required children: a
 * CompassView, distance and heading text views, and a low-accuracy container with its text.
 * inflate builds the layout and passes the root to bind. bind finds each child by id in
 * declaration order, exits at the first miss, and throws a NullPointerException with that id's
 * resource name. After a successful bind every public field is final and non-null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.CompassView;

public final class ActivityCompassBinding implements ViewBinding {
  /**
   * The root view, which getRoot returns. bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompassView compass;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView heading;

  /**
   * lowAccuracy and lowAccuracyText are bound separately, so the container and its text can be
   * handled independently.
   */
  @NonNull
  public final LinearLayout lowAccuracy;

  @NonNull
  public final TextView lowAccuracyText;

  private ActivityCompassBinding(@NonNull ConstraintLayout rootView, @NonNull CompassView compass,
      @NonNull TextView distance, @NonNull TextView heading, @NonNull LinearLayout lowAccuracy,
      @NonNull TextView lowAccuracyText) {
    this.rootView = rootView;
    this.compass = compass;
    this.distance = distance;
    this.heading = heading;
    this.lowAccuracy = lowAccuracy;
    this.lowAccuracyText = lowAccuracyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Attaching happens below through
    // addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_compass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompassBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each step sets id before searching, so a break leaves the failing id for the message. For
    // example, a missing heading view stops the search after compass and distance.
    missingId: {
      id = R.id.compass;
      CompassView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.low_accuracy;
      LinearLayout lowAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (lowAccuracy == null) {
        break missingId;
      }

      id = R.id.low_accuracy_text;
      TextView lowAccuracyText = ViewBindings.findChildViewById(rootView, id);
      if (lowAccuracyText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded, so the constructor gets no nulls.
      return new ActivityCompassBinding((ConstraintLayout) rootView, compass, distance, heading,
          lowAccuracy, lowAccuracyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
