/*
 * Binds one poi_search_item row: a LinearLayout root with distance, title and subtitle texts and
 * an icon. bind resolves the four children by id and reuses the root itself as frame, so callers
 * can reach the row container through either frame or getRoot. inflate runs the same bind after
 * creating the row and, when asked, adding it to a parent.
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

public final class PoiSearchItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView distance;

  /**
   * Always the same object as rootView. It is set from the root rather than found by id, so it can
   * never be the missing view named in the exception.
   */
  public final LinearLayout frame;

  public final AppCompatImageView icon;

  public final TextView subtitle;

  public final TextView title;

  private PoiSearchItemBinding(LinearLayout rootView, TextView distance, LinearLayout frame,
      AppCompatImageView icon, TextView subtitle, TextView title) {
    this.rootView = rootView;
    this.distance = distance;
    this.frame = frame;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PoiSearchItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PoiSearchItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.poi_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PoiSearchItemBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      // No lookup or null check is needed here because the root is already in hand. The cast
      // throws ClassCastException if the root is not a LinearLayout, and this happens before icon
      // is looked up.
      LinearLayout frame = (LinearLayout) rootView;

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PoiSearchItemBinding((LinearLayout) rootView, distance, frame, icon, subtitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
