/*
 * Binds the track list layout and exposes nine required child views as typed fields on a
 * RelativeLayout root. The inflate overloads inflate the layout, optionally attach it to a parent,
 * and then call bind. bind looks up the ids one by one in alphabetical order and stops at the
 * first missing one, throwing a NullPointerException with that id's resource name. An instance
 * therefore exists only when every lookup succeeded.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.BreadCrumbView;

public final class FragmentTrackListBinding implements ViewBinding {
  /**
   * The layout's top element must be a RelativeLayout, because bind casts the root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout actionMenuContainer;

  @NonNull
  public final ActionMenuView bottomActionMenu;

  /**
   * Typed as the app's BreadCrumbView; a view with id breadcrumb of another class throws a
   * ClassCastException inside bind.
   */
  @NonNull
  public final BreadCrumbView breadcrumb;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Bound from the camel-case id progressBar, not progress_bar as in the editor and export
   * layouts, so the ids are not interchangeable across these layouts.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView trackList;

  @NonNull
  public final LinearLayout trackListLayout;

  @NonNull
  public final TextView trackListMsg;

  /**
   * Private so that only bind, after all lookups succeed, can build an instance.
   */
  private FragmentTrackListBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout actionMenuContainer, @NonNull ActionMenuView bottomActionMenu,
      @NonNull BreadCrumbView breadcrumb, @NonNull FloatingActionButton fab,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView trackList, @NonNull LinearLayout trackListLayout,
      @NonNull TextView trackListMsg) {
    this.rootView = rootView;
    this.actionMenuContainer = actionMenuContainer;
    this.bottomActionMenu = bottomActionMenu;
    this.breadcrumb = breadcrumb;
    this.fab = fab;
    this.fragmentContainer = fragmentContainer;
    this.progressBar = progressBar;
    this.trackList = trackList;
    this.trackListLayout = trackListLayout;
    this.trackListMsg = trackListMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent only for LayoutParams; attachment is done by hand below.
    View root = inflater.inflate(R.layout.fragment_track_list, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break from any lookup below skips the return and leaves id set to the missing view's id.
    missingId: {
      id = R.id.action_menu_container;
      FrameLayout actionMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionMenuContainer == null) {
        break missingId;
      }

      id = R.id.bottom_action_menu;
      ActionMenuView bottomActionMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionMenu == null) {
        break missingId;
      }

      id = R.id.breadcrumb;
      BreadCrumbView breadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumb == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      // Typed as FragmentContainerView, so the layout must declare that class under
      // fragment_container.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The id here is progressBar in camel case; a layout using progress_bar would fail at this
      // lookup.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.track_list;
      RecyclerView trackList = ViewBindings.findChildViewById(rootView, id);
      if (trackList == null) {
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

      // Reached only once all nine views were found. The root is cast to RelativeLayout.
      return new FragmentTrackListBinding((RelativeLayout) rootView, actionMenuContainer,
          bottomActionMenu, breadcrumb, fab, fragmentContainer, progressBar, trackList,
          trackListLayout, trackListMsg);
    }
    // For example, if track_list is missing but the ids before it exist, the message names
    // track_list, and track_list_layout and track_list_msg are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
