/*
 * Wraps the popup_track_marker layout, whose LinearLayout root has no child views exposed, so the
 * binding carries only the root.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class PopupTrackMarkerBinding implements ViewBinding {
  private final LinearLayout rootView;

  private PopupTrackMarkerBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PopupTrackMarkerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupTrackMarkerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_track_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupTrackMarkerBinding bind(View rootView) {
    // With no children to look up, a null root is checked explicitly here rather than surfacing
    // from a failed lookup. The message names the argument, not a view id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PopupTrackMarkerBinding((LinearLayout) rootView);
  }
}
