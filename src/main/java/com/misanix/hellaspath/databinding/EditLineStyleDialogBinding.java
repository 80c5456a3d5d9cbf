/*
 * Wraps the line style dialog layout, a ScrollView root holding thirteen required children: five
 * spinners, three ColorButtons, two CheckBoxes, two LinearLayout groups and a TrackLinePreview.
 * The inflate overloads produce the view tree and delegate to bind. bind resolves every child up
 * front and either returns a fully populated binding or throws. Callers then read the public final
 * fields directly, so no later findViewById calls or null checks are needed for these views.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.TrackLinePreview;

public final class EditLineStyleDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose ScrollView return type spares callers a cast.
   */
  private final ScrollView rootView;

  public final CheckBox arrowShow;

  public final Spinner backLineWidthSpinner;

  public final ColorButton btnArrowColor;

  public final ColorButton btnBackColor;

  public final ColorButton btnFrontColor;

  public final Spinner frontLineArrowSizeSpinner;

  public final Spinner frontLineArrowSpinner;

  public final Spinner frontLineStyleSpinner;

  public final Spinner frontLineWidthSpinner;

  public final LinearLayout lineArrowGroup;

  public final LinearLayout lineBackGroup;

  public final CheckBox lineBackShow;

  public final TrackLinePreview optionsDisplay;

  /**
   * The constructor is private so that bind is the only way in, and bind passes a non-null value
   * for every argument.
   */
  private EditLineStyleDialogBinding(ScrollView rootView, CheckBox arrowShow,
      Spinner backLineWidthSpinner, ColorButton btnArrowColor, ColorButton btnBackColor,
      ColorButton btnFrontColor, Spinner frontLineArrowSizeSpinner, Spinner frontLineArrowSpinner,
      Spinner frontLineStyleSpinner, Spinner frontLineWidthSpinner, LinearLayout lineArrowGroup,
      LinearLayout lineBackGroup, CheckBox lineBackShow, TrackLinePreview optionsDisplay) {
    this.rootView = rootView;
    this.arrowShow = arrowShow;
    this.backLineWidthSpinner = backLineWidthSpinner;
    this.btnArrowColor = btnArrowColor;
    this.btnBackColor = btnBackColor;
    this.btnFrontColor = btnFrontColor;
    this.frontLineArrowSizeSpinner = frontLineArrowSizeSpinner;
    this.frontLineArrowSpinner = frontLineArrowSpinner;
    this.frontLineStyleSpinner = frontLineStyleSpinner;
    this.frontLineWidthSpinner = frontLineWidthSpinner;
    this.lineArrowGroup = lineArrowGroup;
    this.lineBackGroup = lineBackGroup;
    this.lineBackShow = lineBackShow;
    this.optionsDisplay = optionsDisplay;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static EditLineStyleDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditLineStyleDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only to derive layout params, and attaching stays a separate step. As a
    // result bind always receives the layout root, and attachToParent true with a null parent
    // would fail at addView.
    View root = inflater.inflate(R.layout.edit_line_style_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditLineStyleDialogBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return and falling through to
    // the throw. Building the binding is the only normal way out of the block.
    missingId: {
      id = R.id.arrow_show;
      // findChildViewById is generic, so assigning its result to a CheckBox inserts a cast: a view
      // of another class under this id throws ClassCastException on this line instead of the named
      // NullPointerException.
      CheckBox arrowShow = ViewBindings.findChildViewById(rootView, id);
      if (arrowShow == null) {
        break missingId;
      }

      id = R.id.back_line_width_spinner;
      Spinner backLineWidthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (backLineWidthSpinner == null) {
        break missingId;
      }

      id = R.id.btn_arrow_color;
      ColorButton btnArrowColor = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowColor == null) {
        break missingId;
      }

      id = R.id.btn_back_color;
      ColorButton btnBackColor = ViewBindings.findChildViewById(rootView, id);
      if (btnBackColor == null) {
        break missingId;
      }

      id = R.id.btn_front_color;
      ColorButton btnFrontColor = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.line_arrow_group;
      LinearLayout lineArrowGroup = ViewBindings.findChildViewById(rootView, id);
      if (lineArrowGroup == null) {
        break missingId;
      }

      id = R.id.line_back_group;
      LinearLayout lineBackGroup = ViewBindings.findChildViewById(rootView, id);
      if (lineBackGroup == null) {
        break missingId;
      }

      id = R.id.line_back_show;
      CheckBox lineBackShow = ViewBindings.findChildViewById(rootView, id);
      if (lineBackShow == null) {
        break missingId;
      }

      // Lookups run in alphabetical id order and stop at the first gap. If both arrow_show and
      // options_display were absent, only arrow_show would appear in the message.
      id = R.id.options_display;
      TrackLinePreview optionsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (optionsDisplay == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ScrollView, and it is checked only
      // after all thirteen children were found.
      return new EditLineStyleDialogBinding((ScrollView) rootView, arrowShow, backLineWidthSpinner,
          btnArrowColor, btnBackColor, btnFrontColor, frontLineArrowSizeSpinner,
          frontLineArrowSpinner, frontLineStyleSpinner, frontLineWidthSpinner, lineArrowGroup,
          lineBackGroup, lineBackShow, optionsDisplay);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
