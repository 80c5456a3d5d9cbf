/*
 * Inflates the navigation stats menu layout and binds its LinearLayout root with nine view fields:
 * three MaterialButtons, four TextViews and two LinearLayouts. Unlike the other fields,
 * contextMenu is not looked up: bind casts the root itself to it, so contextMenu and getRoot()
 * return the same object. The inflate overloads create the tree and pass it to bind, which
 * resolves the other eight ids in order and throws on the first missing one.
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

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FragmentNavigationStatsMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, assigned from the root in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView distanceToDestination;

  @NonNull
  public final TextView elevationGain;

  @NonNull
  public final TextView msg;

  @NonNull
  public final MaterialButton recalcBtn;

  @NonNull
  public final MaterialButton settingsBtn;

  @NonNull
  public final MaterialButton stopFollowBtn;

  @NonNull
  public final TextView timeToDestination;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Called only from bind, with rootView and contextMenu being the same view.
   */
  private FragmentNavigationStatsMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contextMenu, @NonNull TextView distanceToDestination,
      @NonNull TextView elevationGain, @NonNull TextView msg, @NonNull MaterialButton recalcBtn,
      @NonNull MaterialButton settingsBtn, @NonNull MaterialButton stopFollowBtn,
      @NonNull TextView timeToDestination, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
    this.distanceToDestination = distanceToDestination;
    this.elevationGain = elevationGain;
    this.msg = msg;
    this.recalcBtn = recalcBtn;
    this.settingsBtn = settingsBtn;
    this.stopFollowBtn = stopFollowBtn;
    this.timeToDestination = timeToDestination;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationStatsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationStatsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root, not the parent; the parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_navigation_stats_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationStatsMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // No id lookup is done for contextMenu, so this cast throws ClassCastException before any
      // lookup if the root is not a LinearLayout.
      LinearLayout contextMenu = (LinearLayout) rootView;
      // The remaining eight lookups run in field order; if msg and top_layout are both absent, the
      // block stops at msg and only msg is reported.
      id = R.id.distance_to_destination;
      TextView distanceToDestination = ViewBindings.findChildViewById(rootView, id);
      if (distanceToDestination == null) {
        break missingId;
      }

      id = R.id.elevation_gain;
      TextView elevationGain = ViewBindings.findChildViewById(rootView, id);
      if (elevationGain == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.recalc_btn;
      MaterialButton recalcBtn = ViewBindings.findChildViewById(rootView, id);
      if (recalcBtn == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      MaterialButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.stop_follow_btn;
      MaterialButton stopFollowBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopFollowBtn == null) {
        break missingId;
      }

      id = R.id.time_to_destination;
      TextView timeToDestination = ViewBindings.findChildViewById(rootView, id);
      if (timeToDestination == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once above for contextMenu, and both casts
      // see the same object.
      return new FragmentNavigationStatsMenuBinding((LinearLayout) rootView, contextMenu,
          distanceToDestination, elevationGain, msg, recalcBtn, settingsBtn, stopFollowBtn,
          timeToDestination, topLayout);
    }
    // The failed lookup's id becomes its full resource name, so the message says which of the
    // eight views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
