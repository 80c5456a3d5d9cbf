/*
 * Binds the fragment_route_details layout, whose root is a NestedScrollView holding a route colour
 * FrameLayout and a title TextView. inflate creates the tree and passes its root to bind. bind
 * requires both children, checking route_color before route_title, and throws naming the first
 * absent one.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentRouteDetailsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final FrameLayout routeColor;

  @NonNull
  public final TextView routeTitle;

  private FragmentRouteDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout routeColor, @NonNull TextView routeTitle) {
    this.rootView = rootView;
    this.routeColor = routeColor;
    this.routeTitle = routeTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. attachToParent is handled by addView below, so bind
    // always receives the new root, not the parent.
    View root = inflater.inflate(R.layout.fragment_route_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is assigned before each lookup so a break leaves it naming the missing view. If both are
    // absent, only route_color is reported.
    missingId: {
      id = R.id.route_color;
      FrameLayout routeColor = ViewBindings.findChildViewById(rootView, id);
      if (routeColor == null) {
        break missingId;
      }

      id = R.id.route_title;
      TextView routeTitle = ViewBindings.findChildViewById(rootView, id);
      if (routeTitle == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root that is not a NestedScrollView throws
      // ClassCastException only once both children are present.
      return new FragmentRouteDetailsBinding((NestedScrollView) rootView, routeColor, routeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
