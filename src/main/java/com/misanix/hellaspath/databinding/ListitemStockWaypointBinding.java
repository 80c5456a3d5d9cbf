/*
 * Binds the stock waypoint list item: a LinearLayout root with a waypoint name label and a
 * subtitle label. The inflate overloads inflate the layout and pass the root to bind. bind finds
 * both labels by id and constructs the binding only when both exist. Otherwise it throws, naming
 * the id that was being looked up when the search failed.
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

public final class ListitemStockWaypointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wptName;

  @NonNull
  public final TextView wptNameSubtitle;

  private ListitemStockWaypointBinding(@NonNull LinearLayout rootView, @NonNull TextView wptName,
      @NonNull TextView wptNameSubtitle) {
    this.rootView = rootView;
    this.wptName = wptName;
    this.wptNameSubtitle = wptNameSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemStockWaypointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemStockWaypointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_stock_waypoint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemStockWaypointBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Two lookups give three outcomes. If both are found, bind returns a binding. If wpt_name is
    // missing, it throws naming wpt_name without searching for the subtitle. If only the subtitle
    // is missing, it throws naming wpt_name_subtitle.
    missingId: {
      id = R.id.wpt_name;
      TextView wptName = ViewBindings.findChildViewById(rootView, id);
      if (wptName == null) {
        break missingId;
      }

      id = R.id.wpt_name_subtitle;
      TextView wptNameSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (wptNameSubtitle == null) {
        break missingId;
      }

      return new ListitemStockWaypointBinding((LinearLayout) rootView, wptName, wptNameSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
