/*
 * Binds one breadcrumb item: an ImageView and a title TextView inside a LinearLayout root. Callers
 * inflate through either inflate overload or bind an existing view. Both routes reach bind, which
 * requires both children to exist.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class BreadCrumbItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView crumbImage;

  @NonNull
  public final TextView crumbTitle;

  private BreadCrumbItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView crumbImage,
      @NonNull TextView crumbTitle) {
    this.rootView = rootView;
    this.crumbImage = crumbImage;
    this.crumbTitle = crumbTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BreadCrumbItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the item comes back detached, ready for
    // the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BreadCrumbItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bread_crumb_item, parent, false);
    // This attaches manually after inflation, which is why the inflater call above always passes
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BreadCrumbItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, crumb_image then crumb_title. The first one that returns null breaks
    // out with id still naming it.
    missingId: {
      id = R.id.crumb_image;
      ImageView crumbImage = ViewBindings.findChildViewById(rootView, id);
      if (crumbImage == null) {
        break missingId;
      }

      id = R.id.crumb_title;
      TextView crumbTitle = ViewBindings.findChildViewById(rootView, id);
      if (crumbTitle == null) {
        break missingId;
      }

      return new BreadCrumbItemBinding((LinearLayout) rootView, crumbImage, crumbTitle);
    }
    // Reached only through a break, so id is always the ID of a missing view, never one that was
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
