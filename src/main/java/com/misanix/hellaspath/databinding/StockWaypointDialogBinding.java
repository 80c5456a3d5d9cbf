/*
 * Wraps the stock_waypoint_dialog layout, whose root is itself a ListView, so callers reach that
 * list through a typed field. Both inflate overloads lead to bind, which casts the root once and
 * stores it twice; there is no lookup by ID and no other state.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class StockWaypointDialogBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  /**
   * Refers to the same ListView as rootView, because bind passes the one cast root for both
   * constructor arguments.
   */
  @NonNull
  public final ListView stockWptList;

  private StockWaypointDialogBinding(@NonNull ListView rootView, @NonNull ListView stockWptList) {
    this.rootView = rootView;
    this.stockWptList = stockWptList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static StockWaypointDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockWaypointDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stock_waypoint_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockWaypointDialogBinding bind(@NonNull View rootView) {
    // A null root would otherwise cast cleanly and yield a binding holding null in both @NonNull
    // fields; this check fails at once with the argument named instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here.
    ListView stockWptList = (ListView) rootView;

    return new StockWaypointDialogBinding((ListView) rootView, stockWptList);
  }
}
