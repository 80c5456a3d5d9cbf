/*
 * Wraps an inflated dashboard_panel layout and exposes a LinearLayout named dots and a ViewPager2
 * named viewPager. inflate builds the tree and passes it to bind. bind checks dots, then
 * view_pager, and throws a NullPointerException naming the first one not found, so both fields are
 * non-null in any returned binding.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.misanix.hellaspath.R;

public final class DashboardPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout in its own right, distinct from the root; bind finds it by R.id.dots beneath
   * rootView.
   */
  @NonNull
  public final LinearLayout dots;

  /**
   * The field is named viewPager, while the layout id it is found by is view_pager.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private DashboardPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dots,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.dots = dots;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the new root is returned; parent only provides LayoutParams.
    View root = inflater.inflate(R.layout.dashboard_panel, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dots;
      LinearLayout dots = ViewBindings.findChildViewById(rootView, id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast, separate from the dots LinearLayout.
      return new DashboardPanelBinding((LinearLayout) rootView, dots, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; for example, with dots absent, view_pager is never
    // checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
