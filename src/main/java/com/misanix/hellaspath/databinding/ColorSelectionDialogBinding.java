/*
 * Binds the color selection dialog: a random-color Button, an AppCompatImageView showing the
 * selected color, and a ColorPickerView named view, under a LinearLayout root. Inflation always
 * ends in bind. bind resolves the three children by ID in order and throws on the first missing
 * one, so a returned binding has all fields set.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.misanix.hellaspath.R;

public final class ColorSelectionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button randomColorButton;

  @NonNull
  public final AppCompatImageView selectedColorView;

  /**
   * The field name view matches the layout ID R.id.view that bind looks up.
   */
  @NonNull
  public final ColorPickerView view;

  private ColorSelectionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button randomColorButton, @NonNull AppCompatImageView selectedColorView,
      @NonNull ColorPickerView view) {
    this.rootView = rootView;
    this.randomColorButton = randomColorButton;
    this.selectedColorView = selectedColorView;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.color_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorSelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each assignment to id precedes its lookup. On a break, id therefore names the missing view:
    // random_color_button, selected_color_view or view, whichever fails first.
    missingId: {
      id = R.id.random_color_button;
      Button randomColorButton = ViewBindings.findChildViewById(rootView, id);
      if (randomColorButton == null) {
        break missingId;
      }

      id = R.id.selected_color_view;
      AppCompatImageView selectedColorView = ViewBindings.findChildViewById(rootView, id);
      if (selectedColorView == null) {
        break missingId;
      }

      id = R.id.view;
      // ColorPickerView comes from the com.jaredrummler colorpicker library. A view with this ID
      // of another class throws ClassCastException here.
      ColorPickerView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new ColorSelectionDialogBinding((LinearLayout) rootView, randomColorButton,
          selectedColorView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
