/*
 * Wraps the favorite_icon_item layout, whose root is itself the image view, so the binding holds
 * one view under two names. inflate builds the view and passes it to bind, which does no child
 * lookup.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class FavoriteIconItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView icon;

  private FavoriteIconItemBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteIconItemBinding bind(@NonNull View rootView) {
    // bind has no lookup that would otherwise touch rootView, so a null argument is caught here
    // and fails with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // icon and rootView end up as the same object, so getRoot() == icon; a root of another type
    // throws ClassCastException here.
    AppCompatImageView icon = (AppCompatImageView) rootView;

    return new FavoriteIconItemBinding((AppCompatImageView) rootView, icon);
  }
}
