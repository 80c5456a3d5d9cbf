/*
 * Binds one panel_display_item row: a LinearLayout root with a divider view, an icon and a value
 * text. inflate builds the row, optionally adds it to a parent, and hands the root to bind, which
 * resolves the three children by id before constructing the instance.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class PanelDisplayItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so any widget class carrying the divider id satisfies the lookup, but
   * callers get only View methods on it.
   */
  public final View divider;

  public final ImageView icon;

  public final TextView value;

  private PanelDisplayItemBinding(LinearLayout rootView, View divider, ImageView icon,
      TextView value) {
    this.rootView = rootView;
    this.divider = divider;
    this.icon = icon;
    this.value = value;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PanelDisplayItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PanelDisplayItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false lets the inflater size the row from the parent's layout params
    // without attaching it. The attach step stays explicit and is controlled only by
    // attachToParent.
    View root = inflater.inflate(R.layout.panel_display_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PanelDisplayItemBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new PanelDisplayItemBinding((LinearLayout) rootView, divider, icon, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
