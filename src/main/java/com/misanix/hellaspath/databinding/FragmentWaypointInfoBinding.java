/*
 * Binds a layout whose LinearLayout root holds one required WaypointInfoView. Either inflate
 * method builds the tree from the layout resource and hands it to bind. bind looks up that single
 * child by id and throws a NullPointerException that names the id if it is absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.WaypointInfoView;

public final class FragmentWaypointInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WaypointInfoView wptInfo;

  private FragmentWaypointInfoBinding(@NonNull LinearLayout rootView,
      @NonNull WaypointInfoView wptInfo) {
    this.rootView = rootView;
    this.wptInfo = wptInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaypointInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root is detached and has no layout parameters
    // derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaypointInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_waypoint_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaypointInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one lookup, a break here always reports R.id.wpt_info.
      id = R.id.wpt_info;
      WaypointInfoView wptInfo = ViewBindings.findChildViewById(rootView, id);
      if (wptInfo == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root of the wrong type fails with ClassCastException
      // only once the child has been found.
      return new FragmentWaypointInfoBinding((LinearLayout) rootView, wptInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
