/*
 * Binds the fragment_poi_list layout, whose root is a RelativeLayout, to six child views. These
 * include a BreadCrumbView, a FloatingActionButton, a RecyclerView, a ProgressBar, a LinearLayout
 * and a TextView. Both inflate overloads funnel into bind, which looks the ids up in order and
 * constructs only when all six are present. The first missing id is named in a
 * NullPointerException.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.BreadCrumbView;

public final class FragmentPoiListBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot as a RelativeLayout so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BreadCrumbView breadcrumb;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView poiList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout trackListLayout;

  @NonNull
  public final TextView trackListMsg;

  private FragmentPoiListBinding(@NonNull RelativeLayout rootView,
      @NonNull BreadCrumbView breadcrumb, @NonNull FloatingActionButton fab,
      @NonNull RecyclerView poiList, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout trackListLayout, @NonNull TextView trackListMsg) {
    this.rootView = rootView;
    this.breadcrumb = breadcrumb;
    this.fab = fab;
    this.poiList = poiList;
    this.progressBar = progressBar;
    this.trackListLayout = trackListLayout;
    this.trackListMsg = trackListMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPoiListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoiListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params for that container
    // without adding it. Attaching with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_poi_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoiListBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break reaches the throw with the failing one. If poi_list
    // is found but progressBar is absent, the message names progressBar.
    missingId: {
      id = R.id.breadcrumb;
      // The generic lookup is cast to BreadCrumbView on assignment, so a view with this id of
      // another type throws ClassCastException, not the missing-view NullPointerException.
      BreadCrumbView breadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumb == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.poi_list;
      RecyclerView poiList = ViewBindings.findChildViewById(rootView, id);
      if (poiList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.track_list_layout;
      LinearLayout trackListLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackListLayout == null) {
        break missingId;
      }

      id = R.id.track_list_msg;
      TextView trackListMsg = ViewBindings.findChildViewById(rootView, id);
      if (trackListMsg == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout only after all six lookups succeed, so a root of
      // another type fails here with ClassCastException.
      return new FragmentPoiListBinding((RelativeLayout) rootView, breadcrumb, fab, poiList,
          progressBar, trackListLayout, trackListMsg);
    }
    // getResourceName expands the failing id to its package:type/entry name, and throws
    // Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
