/*
 * Binds the waypoint list item: an info grid, an actions button, altitude, date and title labels,
 * an icon and a selection check box, all under a LinearLayout root. inflate inflates the layout
 * and passes its root to bind. bind resolves the seven ids in alphabetical field order and stores
 * them in final fields of a new binding. If any id is absent, it throws, naming the first one not
 * found.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ListitemWaypointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * It uses the same track_info id as the track row's binding. Each bind searches only the root it
   * is given, so the shared name does not make the two rows' grids clash.
   */
  @NonNull
  public final GridLayout trackInfo;

  @NonNull
  public final MaterialButton wptActionsBtn;

  @NonNull
  public final TextView wptAltitude;

  @NonNull
  public final TextView wptDate;

  @NonNull
  public final ImageView wptIcon;

  @NonNull
  public final CheckBox wptSelected;

  @NonNull
  public final TextView wptTitle;

  private ListitemWaypointBinding(@NonNull LinearLayout rootView, @NonNull GridLayout trackInfo,
      @NonNull MaterialButton wptActionsBtn, @NonNull TextView wptAltitude,
      @NonNull TextView wptDate, @NonNull ImageView wptIcon, @NonNull CheckBox wptSelected,
      @NonNull TextView wptTitle) {
    this.rootView = rootView;
    this.trackInfo = trackInfo;
    this.wptActionsBtn = wptActionsBtn;
    this.wptAltitude = wptAltitude;
    this.wptDate = wptDate;
    this.wptIcon = wptIcon;
    this.wptSelected = wptSelected;
    this.wptTitle = wptTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemWaypointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemWaypointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_waypoint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemWaypointBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // track_info comes first only because its field name sorts first. If the grid is missing, bind
    // throws naming track_info before any waypoint view is searched.
    missingId: {
      id = R.id.track_info;
      GridLayout trackInfo = ViewBindings.findChildViewById(rootView, id);
      if (trackInfo == null) {
        break missingId;
      }

      id = R.id.wpt_actions_btn;
      MaterialButton wptActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptActionsBtn == null) {
        break missingId;
      }

      id = R.id.wpt_altitude;
      TextView wptAltitude = ViewBindings.findChildViewById(rootView, id);
      if (wptAltitude == null) {
        break missingId;
      }

      id = R.id.wpt_date;
      TextView wptDate = ViewBindings.findChildViewById(rootView, id);
      if (wptDate == null) {
        break missingId;
      }

      id = R.id.wpt_icon;
      ImageView wptIcon = ViewBindings.findChildViewById(rootView, id);
      if (wptIcon == null) {
        break missingId;
      }

      id = R.id.wpt_selected;
      CheckBox wptSelected = ViewBindings.findChildViewById(rootView, id);
      if (wptSelected == null) {
        break missingId;
      }

      id = R.id.wpt_title;
      TextView wptTitle = ViewBindings.findChildViewById(rootView, id);
      if (wptTitle == null) {
        break missingId;
      }

      // The altitude, date and title labels are all TextViews. Reordering them here would compile
      // and bind each field to the wrong label.
      return new ListitemWaypointBinding((LinearLayout) rootView, trackInfo, wptActionsBtn,
          wptAltitude, wptDate, wptIcon, wptSelected, wptTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
