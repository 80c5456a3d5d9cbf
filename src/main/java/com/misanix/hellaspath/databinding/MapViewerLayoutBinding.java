/*
 * Binds the map viewer layout: a mapsforge MapView plus zoom-in and zoom-out image buttons. Unlike
 * the other bindings here, inflate adds the layout's views straight into the given parent and then
 * binds that parent, so the parent becomes the root. bind looks up the three views in order and
 * fails on the first one that is absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

import org.mapsforge.map.android.view.MapView;

public final class MapViewerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MapView map;

  @NonNull
  public final ImageButton navZoomIn;

  @NonNull
  public final ImageButton navZoomOut;

  private MapViewerLayoutBinding(@NonNull View rootView, @NonNull MapView map,
      @NonNull ImageButton navZoomIn, @NonNull ImageButton navZoomOut) {
    this.rootView = rootView;
    this.map = map;
    this.navZoomIn = navZoomIn;
    this.navZoomOut = navZoomOut;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MapViewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the views are inflated into it rather than under a root of
    // their own.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent with no attach flag attaches the inflated views at once, so this overload has
    // no attachToParent option.
    inflater.inflate(R.layout.map_viewer_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static MapViewerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.nav_zoom_in;
      ImageButton navZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (navZoomIn == null) {
        break missingId;
      }

      id = R.id.nav_zoom_out;
      ImageButton navZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (navZoomOut == null) {
        break missingId;
      }

      return new MapViewerLayoutBinding(rootView, map, navZoomIn, navZoomOut);
    }
    // id still holds the ID of the lookup that failed, so if only the zoom-out button is absent
    // the message names nav_zoom_out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
