/*
 * Binds a point-of-interest list row with seven child views: two checkboxes, an actions button, an
 * icon, a grid and two text views. Both inflate overloads lead into bind. bind fetches each child
 * by id in a fixed order and constructs the holder only once all seven exist. The fields are
 * final, so one instance stays tied to the one row it was bound from.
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

public final class ListitemPoiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton poiActionsBtn;

  @NonNull
  public final CheckBox poiDisplayBtn;

  @NonNull
  public final TextView poiDistance;

  @NonNull
  public final ImageView poiIcon;

  /**
   * Typed as GridLayout, and bind's assignment casts the found view to that type. If the layout
   * puts poi_info on a different widget type, bind throws ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public final GridLayout poiInfo;

  /**
   * A second CheckBox, separate from poiDisplayBtn. bind resolves it from its own id,
   * poi_selected, so the two are told apart by id even though they share a type.
   */
  @NonNull
  public final CheckBox poiSelected;

  @NonNull
  public final TextView poiTitle;

  private ListitemPoiBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton poiActionsBtn,
      @NonNull CheckBox poiDisplayBtn, @NonNull TextView poiDistance, @NonNull ImageView poiIcon,
      @NonNull GridLayout poiInfo, @NonNull CheckBox poiSelected, @NonNull TextView poiTitle) {
    this.rootView = rootView;
    this.poiActionsBtn = poiActionsBtn;
    this.poiDisplayBtn = poiDisplayBtn;
    this.poiDistance = poiDistance;
    this.poiIcon = poiIcon;
    this.poiInfo = poiInfo;
    this.poiSelected = poiSelected;
    this.poiTitle = poiTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemPoiBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the row receives no layout params from a container until something adds
    // it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemPoiBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // The lookups run in field order. If both poi_icon and poi_title are missing, the exception
    // names poi_icon because it is checked first.
    missingId: {
      id = R.id.poi_actions_btn;
      MaterialButton poiActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiActionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_display_btn;
      CheckBox poiDisplayBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiDisplayBtn == null) {
        break missingId;
      }

      id = R.id.poi_distance;
      TextView poiDistance = ViewBindings.findChildViewById(rootView, id);
      if (poiDistance == null) {
        break missingId;
      }

      id = R.id.poi_icon;
      ImageView poiIcon = ViewBindings.findChildViewById(rootView, id);
      if (poiIcon == null) {
        break missingId;
      }

      id = R.id.poi_info;
      GridLayout poiInfo = ViewBindings.findChildViewById(rootView, id);
      if (poiInfo == null) {
        break missingId;
      }

      id = R.id.poi_selected;
      CheckBox poiSelected = ViewBindings.findChildViewById(rootView, id);
      if (poiSelected == null) {
        break missingId;
      }

      id = R.id.poi_title;
      TextView poiTitle = ViewBindings.findChildViewById(rootView, id);
      if (poiTitle == null) {
        break missingId;
      }

      return new ListitemPoiBinding((LinearLayout) rootView, poiActionsBtn, poiDisplayBtn,
          poiDistance, poiIcon, poiInfo, poiSelected, poiTitle);
    }
    // getResourceName turns the integer id back into its package:type/entry name, so the message
    // points at the XML id, for example one ending in id/poi_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
