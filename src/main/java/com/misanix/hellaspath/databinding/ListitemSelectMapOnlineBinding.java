/*
 * Binds an online-map row with a title, a subtitle and a delete button under a LinearLayout root.
 * inflate creates listitem_select_map_online and defers to bind. bind looks up map_delete_btn,
 * map_subtitle and map_title in that order. It wraps them in a holder with final fields, or throws
 * naming the first missing id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectMapOnlineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The row's only AppCompatImageView. It uses the same map_delete_btn id as the offline row's
   * delete button, but it is resolved under this row's own root.
   */
  @NonNull
  public final AppCompatImageView mapDeleteBtn;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  private ListitemSelectMapOnlineBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView mapDeleteBtn, @NonNull TextView mapSubtitle,
      @NonNull TextView mapTitle) {
    this.rootView = rootView;
    this.mapDeleteBtn = mapDeleteBtn;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectMapOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMapOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false. When the caller asks to attach,
    // the explicit addView below does it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.listitem_select_map_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMapOnlineBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.map_delete_btn;
      AppCompatImageView mapDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (mapDeleteBtn == null) {
        break missingId;
      }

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

      return new ListitemSelectMapOnlineBinding((LinearLayout) rootView, mapDeleteBtn, mapSubtitle,
          mapTitle);
    }
    // Converts the failing id back to its resource name so the message identifies the XML id
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
