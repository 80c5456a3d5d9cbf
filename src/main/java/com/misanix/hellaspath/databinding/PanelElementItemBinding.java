/*
 * Binds a panel_element_item row, a LinearLayout holding a drag handle, an icon, a remove button
 * and a title. Rows come from inflate, which may attach them to a parent, or from bind on an
 * existing root. Both paths end with four id lookups in the order drag_handle, icon, remove_btn,
 * title, and any miss aborts construction with a NullPointerException naming that id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class PanelElementItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Like icon and removeBtn, this is an AppCompatImageView. The binding exposes the view but sets
   * no listeners, so dragging and removal must be wired by whoever holds the binding.
   */
  public final AppCompatImageView dragHandle;

  public final AppCompatImageView icon;

  public final AppCompatImageView removeBtn;

  public final TextView title;

  private PanelElementItemBinding(LinearLayout rootView, AppCompatImageView dragHandle,
      AppCompatImageView icon, AppCompatImageView removeBtn, TextView title) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.icon = icon;
    this.removeBtn = removeBtn;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PanelElementItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PanelElementItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_element_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches under rootView, so the ids icon and title resolve inside this row
   * even when other layouts use the same id names.
   */
  public static PanelElementItemBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.drag_handle;
      AppCompatImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.remove_btn;
      AppCompatImageView removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PanelElementItemBinding((LinearLayout) rootView, dragHandle, icon, removeBtn,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
