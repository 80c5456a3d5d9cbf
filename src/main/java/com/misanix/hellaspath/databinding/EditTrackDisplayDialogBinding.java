/*
 * Wraps the track display dialog layout: a ScrollView root with eight required children. These are
 * five spinners, two Buttons and a TrackLinePreview. The inflate overloads create the tree and
 * pass it to bind. bind resolves each child in a fixed order and returns a binding only when every
 * lookup succeeds, so the public fields are all non-null. A missing child raises
 * NullPointerException naming its resource id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.TrackLinePreview;

public final class EditTrackDisplayDialogBinding implements ViewBinding {
  private final ScrollView rootView;

  public final Spinner backLineWidthSpinner;

  /**
   * Declared as a plain Button, so the layout may hold any Button subclass under this id.
   */
  public final Button btnBackColor;

  public final Button btnFrontColor;

  public final Spinner frontLineArrowSizeSpinner;

  public final Spinner frontLineArrowSpinner;

  public final Spinner frontLineStyleSpinner;

  public final Spinner frontLineWidthSpinner;

  public final TrackLinePreview optionsDisplay;

  private EditTrackDisplayDialogBinding(ScrollView rootView, Spinner backLineWidthSpinner,
      Button btnBackColor, Button btnFrontColor, Spinner frontLineArrowSizeSpinner,
      Spinner frontLineArrowSpinner, Spinner frontLineStyleSpinner, Spinner frontLineWidthSpinner,
      TrackLinePreview optionsDisplay) {
    this.rootView = rootView;
    this.backLineWidthSpinner = backLineWidthSpinner;
    this.btnBackColor = btnBackColor;
    this.btnFrontColor = btnFrontColor;
    this.frontLineArrowSizeSpinner = frontLineArrowSizeSpinner;
    this.frontLineArrowSpinner = frontLineArrowSpinner;
    this.frontLineStyleSpinner = frontLineStyleSpinner;
    this.frontLineWidthSpinner = frontLineWidthSpinner;
    this.optionsDisplay = optionsDisplay;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static EditTrackDisplayDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditTrackDisplayDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false yields parent-appropriate layout params without attaching, so bind
    // gets the layout root itself. attachToParent true then requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.edit_track_display_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditTrackDisplayDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block, skipping the return and reaching the throw below,
    // which is the only other way out.
    missingId: {
      id = R.id.back_line_width_spinner;
      Spinner backLineWidthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (backLineWidthSpinner == null) {
        break missingId;
      }

      id = R.id.btn_back_color;
      // The generic lookup is cast to Button here, so a non-Button view under btn_back_color
      // throws ClassCastException on this line.
      Button btnBackColor = ViewBindings.findChildViewById(rootView, id);
      if (btnBackColor == null) {
        break missingId;
      }

      id = R.id.btn_front_color;
      Button btnFrontColor = ViewBindings.findChildViewById(rootView, id);
      if (btnFrontColor == null) {
        break missingId;
      }

      id = R.id.front_line_arrow_size_spinner;
      Spinner frontLineArrowSizeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frontLineArrowSizeSpinner == null) {
        break missingId;
      }

      id = R.id.front_line_arrow_spinner;
      Spinner frontLineArrowSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frontLineArrowSpinner == null) {
        break missingId;
      }

      id = R.id.front_line_style_spinner;
      Spinner frontLineStyleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frontLineStyleSpinner == null) {
        break missingId;
      }

      id = R.id.front_line_width_spinner;
      Spinner frontLineWidthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frontLineWidthSpinner == null) {
        break missingId;
      }

      id = R.id.options_display;
      TrackLinePreview optionsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (optionsDisplay == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all eight children were found, so a wrong root type
      // fails here with ClassCastException.
      return new EditTrackDisplayDialogBinding((ScrollView) rootView, backLineWidthSpinner,
          btnBackColor, btnFrontColor, frontLineArrowSizeSpinner, frontLineArrowSpinner,
          frontLineStyleSpinner, frontLineWidthSpinner, optionsDisplay);
    }
    // Lookups stop at the first gap in alphabetical order. If back_line_width_spinner and
    // options_display were both missing, only back_line_width_spinner would appear in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
