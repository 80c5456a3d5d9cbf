/*
 * Binds a map-download row holding a subtitle and a title text under a LinearLayout root. inflate
 * builds listitem_select_map_download and forwards the root to bind. bind checks map_subtitle,
 * then map_title. It returns a holder, or throws for the first id it cannot find.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

/**
 * Uses the same map_subtitle and map_title ids as the other map rows. Each bind searches only
 * beneath the root it is given, so equal ids in separate rows don't interfere.
 */
public final class ListitemSelectMapDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  private ListitemSelectMapDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mapSubtitle, @NonNull TextView mapTitle) {
    this.rootView = rootView;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectMapDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMapDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_map_download, parent, false);
    if (attachToParent) {
      // Adding the view here, rather than during inflation, keeps the returned View as the row
      // root, which bind casts to LinearLayout.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMapDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.map_subtitle;
      TextView mapSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapSubtitle == null) {
        break missingId;
      }

      id = R.id.map_title;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      return new ListitemSelectMapDownloadBinding((LinearLayout) rootView, mapSubtitle, mapTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
