/*
 * Binds the fragment_route_preview layout: a RelativeLayout root holding a centre-map button, a
 * RouteProfileView chart and a DroidMapView. inflate builds the tree and hands its root to bind.
 * bind checks center_map_btn, then chart, then map_viewer, and either wraps all three with the
 * root or throws naming the first one absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.ui.RouteProfileView;

public final class FragmentRoutePreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView centerMapBtn;

  @NonNull
  public final RouteProfileView chart;

  @NonNull
  public final DroidMapView mapViewer;

  private FragmentRoutePreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView centerMapBtn, @NonNull RouteProfileView chart,
      @NonNull DroidMapView mapViewer) {
    this.rootView = rootView;
    this.centerMapBtn = centerMapBtn;
    this.chart = chart;
    this.mapViewer = mapViewer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoutePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoutePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the new view, so bind searches the preview layout
    // even when a parent is given.
    View root = inflater.inflate(R.layout.fragment_route_preview, parent, false);
    // Needs a non-null parent whenever attachToParent is true, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoutePreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each id is stored before its lookup. If the chart is missing, id is R.id.chart when the
    // break leaves the block, and map_viewer is never searched.
    missingId: {
      id = R.id.center_map_btn;
      AppCompatImageView centerMapBtn = ViewBindings.findChildViewById(rootView, id);
      if (centerMapBtn == null) {
        break missingId;
      }

      id = R.id.chart;
      RouteProfileView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.map_viewer;
      DroidMapView mapViewer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewer == null) {
        break missingId;
      }

      // Only reached with all three children found. The root must be a RelativeLayout or the cast
      // throws.
      return new FragmentRoutePreviewBinding((RelativeLayout) rootView, centerMapBtn, chart,
          mapViewer);
    }
    // Builds the message from the resource name of the stored id, such as the name of map_viewer
    // when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
