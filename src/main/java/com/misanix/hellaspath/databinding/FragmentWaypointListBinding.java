/*
 * Binds the waypoint list screen: a CoordinatorLayout root holding a DroidMapView, a center-map
 * button, a bottom sheet layout with its grapple image, a RecyclerView of waypoints, a message
 * text and a FragmentContainerView. inflate turns the layout resource into a view tree and passes
 * it to bind. bind looks up seven children by id, in field order, and either returns one binding
 * that holds them all or throws, naming the first id it did not find. The fields are final, so a
 * binding keeps referring to the views of the tree it was bound to.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;

public final class FragmentWaypointListBinding implements ViewBinding {
  /**
   * Private, unlike the child fields, and reachable only through getRoot, which returns it typed
   * as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatImageView bottomSheetGrapple;

  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final AppCompatImageView centerMapBtn;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final DroidMapView mapViewer;

  @NonNull
  public final RecyclerView wptList;

  @NonNull
  public final TextView wptListMsg;

  private FragmentWaypointListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatImageView bottomSheetGrapple, @NonNull LinearLayout bottomSheetLayout,
      @NonNull AppCompatImageView centerMapBtn, @NonNull FragmentContainerView fragmentContainer,
      @NonNull DroidMapView mapViewer, @NonNull RecyclerView wptList,
      @NonNull TextView wptListMsg) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetLayout = bottomSheetLayout;
    this.centerMapBtn = centerMapBtn;
    this.fragmentContainer = fragmentContainer;
    this.mapViewer = mapViewer;
    this.wptList = wptList;
    this.wptListMsg = wptListMsg;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaypointListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root comes back detached and without parent-derived
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaypointListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching is left to the addView below, which
    // runs only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_waypoint_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaypointListBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup. When a lookup returns null and break leaves the block, id
    // names the missing view, for example R.id.map_viewer if the map view is absent.
    int id;
    missingId: {
      id = R.id.bottomSheetGrapple;
      AppCompatImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_layout;
      LinearLayout bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.center_map_btn;
      AppCompatImageView centerMapBtn = ViewBindings.findChildViewById(rootView, id);
      if (centerMapBtn == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_viewer;
      DroidMapView mapViewer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewer == null) {
        break missingId;
      }

      id = R.id.wpt_list;
      RecyclerView wptList = ViewBindings.findChildViewById(rootView, id);
      if (wptList == null) {
        break missingId;
      }

      id = R.id.wpt_list_msg;
      TextView wptListMsg = ViewBindings.findChildViewById(rootView, id);
      if (wptListMsg == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout. bind succeeds only on a root of that type whose
      // seven children have all been found.
      return new FragmentWaypointListBinding((CoordinatorLayout) rootView, bottomSheetGrapple,
          bottomSheetLayout, centerMapBtn, fragmentContainer, mapViewer, wptList, wptListMsg);
    }
    // Reachable only by break. getResourceName gives the full package:type/entry name of the id
    // left in id, and that name is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
