/*
 * Binds the track preview layout, a RelativeLayout root with three required children: an image
 * button, a RouteProfileView and a DroidMapView. inflate inflates the layout and calls bind, which
 * finds each child by id in alphabetical order. bind throws a NullPointerException naming the
 * first id it cannot find.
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

public final class FragmentTrackPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView centerMapBtn;

  @NonNull
  public final RouteProfileView chart;

  /**
   * Typed as DroidMapView, so the map_viewer id must be declared with that class in the layout.
   */
  @NonNull
  public final DroidMapView mapViewer;

  private FragmentTrackPreviewBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentTrackPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; it is added to only when attachToParent is true,
    // and it must then be non-null.
    View root = inflater.inflate(R.layout.fragment_track_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order is center_map_btn, chart, map_viewer; the first of these that is absent is the
    // one named in the exception.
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

      // Reached only when all three views exist. A root that is not a RelativeLayout throws a
      // ClassCastException.
      return new FragmentTrackPreviewBinding((RelativeLayout) rootView, centerMapBtn, chart,
          mapViewer);
    }
    // id holds the id of the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
