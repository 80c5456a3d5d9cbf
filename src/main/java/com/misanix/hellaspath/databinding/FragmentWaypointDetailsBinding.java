/*
 * Binds the waypoint details layout, which holds a back button image, a name text and a
 * WaypointInfoView under a LinearLayout root. The inflate methods build the tree from the layout
 * resource and pass it to bind. bind resolves each child by id in a fixed order and throws on the
 * first one that is absent. bind can also be called directly on a root inflated elsewhere.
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
import com.misanix.hellaspath.map.features.WaypointInfoView;

public final class FragmentWaypointDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backBtn;

  @NonNull
  public final WaypointInfoView wptInfo;

  @NonNull
  public final TextView wptName;

  private FragmentWaypointDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backBtn, @NonNull WaypointInfoView wptInfo,
      @NonNull TextView wptName) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.wptInfo = wptInfo;
    this.wptName = wptName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaypointDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaypointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, and parent only supplies layout parameters. The
    // addView below attaches when asked, and that needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_waypoint_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaypointDetailsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on a break it holds the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.back_btn;
      AppCompatImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.wpt_info;
      WaypointInfoView wptInfo = ViewBindings.findChildViewById(rootView, id);
      if (wptInfo == null) {
        break missingId;
      }

      id = R.id.wpt_name;
      TextView wptName = ViewBindings.findChildViewById(rootView, id);
      if (wptName == null) {
        break missingId;
      }

      // All three children are checked before this cast. A missing child is therefore reported
      // before a wrong root type, which throws ClassCastException here.
      return new FragmentWaypointDetailsBinding((LinearLayout) rootView, backBtn, wptInfo,
          wptName);
    }
    // If wpt_name were absent, the message would be the fixed prefix followed by that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
