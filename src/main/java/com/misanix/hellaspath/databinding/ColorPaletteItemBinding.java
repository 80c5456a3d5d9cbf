/*
 * Wraps a palette item layout whose root is a ColorButton, so the icon field and getRoot return
 * the same view. bind performs no ID lookup; it null-checks and casts the root.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.ColorButton;

public final class ColorPaletteItemBinding implements ViewBinding {
  @NonNull
  private final ColorButton rootView;

  @NonNull
  public final ColorButton icon;

  private ColorPaletteItemBinding(@NonNull ColorButton rootView, @NonNull ColorButton icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ColorButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPaletteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPaletteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_palette_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPaletteItemBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, this check is what rejects a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a ColorButton. Both constructor
    // arguments are this one object.
    ColorButton colorButton = (ColorButton) rootView;

    return new ColorPaletteItemBinding((ColorButton) rootView, colorButton);
  }
}
