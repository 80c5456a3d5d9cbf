/*
 * Wraps an inflated coords_dialog layout and exposes three TextViews and a Spinner as final
 * fields. inflate builds the layout and passes it to bind. bind looks up coords_dec, coords_dms,
 * coords_egsa87 and crs_spinner in that order and throws on the first absent one, so a returned
 * instance never holds a null field.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class CoordsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coordsDec;

  @NonNull
  public final TextView coordsDms;

  @NonNull
  public final TextView coordsEgsa87;

  /**
   * The only Spinner here; the other three bound children are TextViews.
   */
  @NonNull
  public final Spinner crsSpinner;

  private CoordsDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView coordsDec,
      @NonNull TextView coordsDms, @NonNull TextView coordsEgsa87, @NonNull Spinner crsSpinner) {
    this.rootView = rootView;
    this.coordsDec = coordsDec;
    this.coordsDms = coordsDms;
    this.coordsEgsa87 = coordsEgsa87;
    this.crsSpinner = crsSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; attachment happens below, so the inflater returns the new
    // root instead of parent.
    View root = inflater.inflate(R.layout.coords_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordsDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still set, skipping construction.
    missingId: {
      id = R.id.coords_dec;
      TextView coordsDec = ViewBindings.findChildViewById(rootView, id);
      if (coordsDec == null) {
        break missingId;
      }

      id = R.id.coords_dms;
      TextView coordsDms = ViewBindings.findChildViewById(rootView, id);
      if (coordsDms == null) {
        break missingId;
      }

      id = R.id.coords_egsa87;
      TextView coordsEgsa87 = ViewBindings.findChildViewById(rootView, id);
      if (coordsEgsa87 == null) {
        break missingId;
      }

      id = R.id.crs_spinner;
      Spinner crsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (crsSpinner == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new CoordsDialogBinding((LinearLayout) rootView, coordsDec, coordsDms, coordsEgsa87,
          crsSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if coords_egsa87 is missing the message names it even when crs_spinner is
    // missing too, because lookups stop at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
