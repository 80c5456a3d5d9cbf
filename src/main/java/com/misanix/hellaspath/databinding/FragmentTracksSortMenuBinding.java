/*
 * Exposes the views of the fragment_tracks_sort_menu layout: a group-items check box, two radio
 * groups with their buttons for sort key and sort order, and a title row. inflate loads the layout
 * detached, optionally attaches it, and passes the root to bind. bind checks twelve child ids in
 * order and throws on the first one that is absent. The root is stored twice, as rootView and as
 * contextMenu, so getRoot and the contextMenu field both return the same LinearLayout.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentTracksSortMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field refers to the same object as rootView; it is public so callers can reach the root
   * without going through getRoot.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final CheckBox groupItems;

  @NonNull
  public final RadioButton sortByDistance;

  @NonNull
  public final RadioButton sortByDuration;

  @NonNull
  public final RadioButton sortByLength;

  @NonNull
  public final RadioButton sortByName;

  @NonNull
  public final RadioGroup sortByRadio;

  @NonNull
  public final RadioButton sortByTime;

  @NonNull
  public final RadioGroup sortOrder;

  @NonNull
  public final RadioButton sortOrderAsc;

  @NonNull
  public final RadioButton sortOrderDesc;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * The root arrives twice because contextMenu is not found by a child lookup; bind passes the
   * same view for both rootView and contextMenu.
   */
  private FragmentTracksSortMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contextMenu, @NonNull CheckBox groupItems,
      @NonNull RadioButton sortByDistance, @NonNull RadioButton sortByDuration,
      @NonNull RadioButton sortByLength, @NonNull RadioButton sortByName,
      @NonNull RadioGroup sortByRadio, @NonNull RadioButton sortByTime,
      @NonNull RadioGroup sortOrder, @NonNull RadioButton sortOrderAsc,
      @NonNull RadioButton sortOrderDesc, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
    this.groupItems = groupItems;
    this.sortByDistance = sortByDistance;
    this.sortByDuration = sortByDuration;
    this.sortByLength = sortByLength;
    this.sortByName = sortByName;
    this.sortByRadio = sortByRadio;
    this.sortByTime = sortByTime;
    this.sortOrder = sortOrder;
    this.sortOrderAsc = sortOrderAsc;
    this.sortOrderDesc = sortOrderDesc;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTracksSortMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTracksSortMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, so bind always receives the layout root and never the
    // parent.
    View root = inflater.inflate(R.layout.fragment_tracks_sort_menu, parent, false);
    // A null parent combined with attachToParent true throws when addView is called.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTracksSortMenuBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // contextMenu is the root view itself, not a descendant, so it needs no lookup and can never
      // take the missing-view path. A root that is not a LinearLayout fails here with
      // ClassCastException before any child is checked.
      LinearLayout contextMenu = (LinearLayout) rootView;

      // Lookups run in declaration order. For example, a layout lacking both sort_by_time and
      // title stops at sort_by_time, so only that name is reported.
      id = R.id.group_items;
      CheckBox groupItems = ViewBindings.findChildViewById(rootView, id);
      if (groupItems == null) {
        break missingId;
      }

      id = R.id.sort_by_distance;
      RadioButton sortByDistance = ViewBindings.findChildViewById(rootView, id);
      if (sortByDistance == null) {
        break missingId;
      }

      id = R.id.sort_by_duration;
      RadioButton sortByDuration = ViewBindings.findChildViewById(rootView, id);
      if (sortByDuration == null) {
        break missingId;
      }

      id = R.id.sort_by_length;
      RadioButton sortByLength = ViewBindings.findChildViewById(rootView, id);
      if (sortByLength == null) {
        break missingId;
      }

      id = R.id.sort_by_name;
      RadioButton sortByName = ViewBindings.findChildViewById(rootView, id);
      if (sortByName == null) {
        break missingId;
      }

      // Each radio group and each of its buttons is looked up from the root rather than from
      // inside the group, so a button found here only needs to lie somewhere under the root.
      id = R.id.sort_by_radio;
      RadioGroup sortByRadio = ViewBindings.findChildViewById(rootView, id);
      if (sortByRadio == null) {
        break missingId;
      }

      id = R.id.sort_by_time;
      RadioButton sortByTime = ViewBindings.findChildViewById(rootView, id);
      if (sortByTime == null) {
        break missingId;
      }

      id = R.id.sort_order;
      RadioGroup sortOrder = ViewBindings.findChildViewById(rootView, id);
      if (sortOrder == null) {
        break missingId;
      }

      id = R.id.sort_order_asc;
      RadioButton sortOrderAsc = ViewBindings.findChildViewById(rootView, id);
      if (sortOrderAsc == null) {
        break missingId;
      }

      id = R.id.sort_order_desc;
      RadioButton sortOrderDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortOrderDesc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The second argument is the same root object as the first, cast to the same type.
      return new FragmentTracksSortMenuBinding((LinearLayout) rootView, contextMenu, groupItems,
          sortByDistance, sortByDuration, sortByLength, sortByName, sortByRadio, sortByTime,
          sortOrder, sortOrderAsc, sortOrderDesc, title, titleLayout);
    }
    // The name has the form package:type/entry, e.g. "com.misanix.hellaspath:id/title_layout"
    // when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown even though the failure is a mismatch with the layout.
    // Callers catching by type must expect it from bind and from both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
