/*
 * Wraps the fragment_pois_sort_menu layout as typed view references, so callers can read its radio
 * buttons, groups and title without repeated lookups. A caller either calls inflate, which passes
 * the new root to bind, or passes an existing root straight to bind. bind resolves each required
 * child in a fixed order. It either builds the binding or throws naming the first absent id. The
 * root LinearLayout is returned by getRoot and is also stored as contextMenu.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentPoisSortMenuBinding implements ViewBinding {
  /**
   * Same object as contextMenu, and reached only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Never looked up by id: bind casts the root itself into this field, so it is always identical
   * to getRoot().
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final RadioButton sortByDistance;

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

  private FragmentPoisSortMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contextMenu, @NonNull RadioButton sortByDistance,
      @NonNull RadioButton sortByName, @NonNull RadioGroup sortByRadio,
      @NonNull RadioButton sortByTime, @NonNull RadioGroup sortOrder,
      @NonNull RadioButton sortOrderAsc, @NonNull RadioButton sortOrderDesc,
      @NonNull TextView title, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
    this.sortByDistance = sortByDistance;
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
  public static FragmentPoisSortMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoisSortMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attaching is done by hand below. With
    // attach set true, LayoutInflater would return the parent instead of the new root, and bind
    // would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_pois_sort_menu, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoisSortMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so when a lookup yields null the break leaves id
    // holding exactly that view's id. Checks run in field order, so only the first absent view is
    // reported.
    missingId: {
      // ViewBindings.findChildViewById searches only beneath the root, so the root's own view is
      // taken by cast. A root that is not a LinearLayout throws ClassCastException before any
      // child is checked.
      LinearLayout contextMenu = (LinearLayout) rootView;

      id = R.id.sort_by_distance;
      RadioButton sortByDistance = ViewBindings.findChildViewById(rootView, id);
      if (sortByDistance == null) {
        break missingId;
      }

      id = R.id.sort_by_name;
      RadioButton sortByName = ViewBindings.findChildViewById(rootView, id);
      if (sortByName == null) {
        break missingId;
      }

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

      return new FragmentPoisSortMenuBinding((LinearLayout) rootView, contextMenu, sortByDistance,
          sortByName, sortByRadio, sortByTime, sortOrder, sortOrderAsc, sortOrderDesc, title,
          titleLayout);
    }
    // Reached only through a break. For example, if sort_by_distance exists but sort_by_name does
    // not, id is R.id.sort_by_name and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
