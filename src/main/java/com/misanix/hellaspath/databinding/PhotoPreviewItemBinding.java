/*
 * Binds photo_preview_item, a ConstraintLayout root with a thumbnail image and a text overlay,
 * giving callers typed access to both children. Instances come only through the static methods:
 * inflate creates and optionally attaches the view tree, then bind finds photo_count_overlay and
 * photo_thumbnail under the root.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class PhotoPreviewItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView photoCountOverlay;

  public final AppCompatImageView photoThumbnail;

  private PhotoPreviewItemBinding(ConstraintLayout rootView, TextView photoCountOverlay,
      AppCompatImageView photoThumbnail) {
    this.rootView = rootView;
    this.photoCountOverlay = photoCountOverlay;
    this.photoThumbnail = photoThumbnail;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhotoPreviewItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoPreviewItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoPreviewItemBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.photo_count_overlay;
      TextView photoCountOverlay = ViewBindings.findChildViewById(rootView, id);
      if (photoCountOverlay == null) {
        break missingId;
      }

      id = R.id.photo_thumbnail;
      AppCompatImageView photoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (photoThumbnail == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. If the root is not a ConstraintLayout, the cast
      // throws ClassCastException instead of the missing-id error below.
      return new PhotoPreviewItemBinding((ConstraintLayout) rootView, photoCountOverlay,
          photoThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
