/*
 * Binds the color picker dialog: add and remove buttons plus two ColorPaletteView instances,
 * stockColors and userColors, under a LinearLayout root. Both inflate paths reach bind, which
 * finds all four views by ID in a fixed order. If any is missing, bind throws naming it, so no
 * binding is built with a null field.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.ColorPaletteView;

public final class ColorPickerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView addColorBtn;

  @NonNull
  public final AppCompatImageView removeColorBtn;

  /**
   * stockColors and userColors share a type, so the IDs stock_colors and user_colors alone tell
   * them apart.
   */
  @NonNull
  public final ColorPaletteView stockColors;

  @NonNull
  public final ColorPaletteView userColors;

  private ColorPickerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView addColorBtn, @NonNull AppCompatImageView removeColorBtn,
      @NonNull ColorPaletteView stockColors, @NonNull ColorPaletteView userColors) {
    this.rootView = rootView;
    this.addColorBtn = addColorBtn;
    this.removeColorBtn = removeColorBtn;
    this.stockColors = stockColors;
    this.userColors = userColors;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachment off; attachment is a separate addView step that needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.color_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerDialogBinding bind(@NonNull View rootView) {
    int id;
    // Example: if add_color_btn and remove_color_btn exist but stock_colors does not, the break
    // leaves id as R.id.stock_colors. user_colors is never looked up.
    missingId: {
      id = R.id.add_color_btn;
      AppCompatImageView addColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (addColorBtn == null) {
        break missingId;
      }

      id = R.id.remove_color_btn;
      AppCompatImageView removeColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeColorBtn == null) {
        break missingId;
      }

      id = R.id.stock_colors;
      // The found view must actually be a ColorPaletteView, or the assignment throws
      // ClassCastException.
      ColorPaletteView stockColors = ViewBindings.findChildViewById(rootView, id);
      if (stockColors == null) {
        break missingId;
      }

      id = R.id.user_colors;
      ColorPaletteView userColors = ViewBindings.findChildViewById(rootView, id);
      if (userColors == null) {
        break missingId;
      }

      // Both button pairs and both palettes share types, so argument order has to follow the
      // constructor exactly.
      return new ColorPickerDialogBinding((LinearLayout) rootView, addColorBtn, removeColorBtn,
          stockColors, userColors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
