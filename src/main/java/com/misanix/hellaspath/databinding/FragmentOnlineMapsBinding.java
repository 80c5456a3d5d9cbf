/*
 * Inflates the online maps layout and binds its CoordinatorLayout root with a FloatingActionButton
 * and a RecyclerView found under it. Both inflate overloads delegate to bind, which resolves fab
 * then online_map_list and throws NullPointerException naming the first id that has no view.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;

public final class FragmentOnlineMapsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView onlineMapList;

  private FragmentOnlineMapsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull RecyclerView onlineMapList) {
    this.rootView = rootView;
    this.fab = fab;
    this.onlineMapList = onlineMapList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the new root; when attachToParent is
    // true the root is added by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_online_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineMapsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // A root that itself carries the fab id is not matched, since findChildViewById searches only
    // below the root.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.online_map_list;
      RecyclerView onlineMapList = ViewBindings.findChildViewById(rootView, id);
      if (onlineMapList == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a CoordinatorLayout.
      return new FragmentOnlineMapsBinding((CoordinatorLayout) rootView, fab, onlineMapList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
