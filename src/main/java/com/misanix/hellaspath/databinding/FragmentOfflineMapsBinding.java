/*
 * Inflates the offline maps layout and binds a CoordinatorLayout root with a FloatingActionButton,
 * a RecyclerView, a TextView and a ProgressBar beneath it. Construction goes through bind only:
 * inflate creates the tree, optionally attaches it, and calls bind, which checks the four ids in
 * order and throws NullPointerException naming the first that is not found.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;

public final class FragmentOfflineMapsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView offlineMapList;

  @NonNull
  public final TextView offlineMapsLabel;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * All four child references are non-null by the time bind reaches this constructor.
   */
  private FragmentOfflineMapsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull RecyclerView offlineMapList,
      @NonNull TextView offlineMapsLabel, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.fab = fab;
    this.offlineMapList = offlineMapList;
    this.offlineMapsLabel = offlineMapsLabel;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is built without parent layout params and is left for the caller to
    // attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true for attachToParent with a null parent throws NullPointerException at addView,
    // since inflation itself never attaches.
    View root = inflater.inflate(R.layout.fragment_offline_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineMapsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // Order matters only for the error: with fab present but both the list and the label missing,
    // the message names offline_map_list.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.offline_map_list;
      RecyclerView offlineMapList = ViewBindings.findChildViewById(rootView, id);
      if (offlineMapList == null) {
        break missingId;
      }

      id = R.id.offline_maps_label;
      TextView offlineMapsLabel = ViewBindings.findChildViewById(rootView, id);
      if (offlineMapsLabel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after all
      // four children were found.
      return new FragmentOfflineMapsBinding((CoordinatorLayout) rootView, fab, offlineMapList,
          offlineMapsLabel, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
