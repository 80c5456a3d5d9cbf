/*
 * Binds track_details_view, a RelativeLayout screen combining a map view, a toolbar inside an app
 * bar, a bottom navigation bar and the bottom-sheet parts. Either inflate overload ends in bind,
 * which looks up eight children by ID one after another. A complete set yields a binding whose
 * public fields callers use directly; the first missing ID stops the search and is reported in a
 * NullPointerException. Unlike the stand-alone bottom-sheet binding, the sheet's CoordinatorLayout
 * here is a child found by ID rather than the root.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.DroidMapView;

public final class TrackDetailsViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavBar;

  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * DroidMapView is an app-specific class; a layout where map_viewer is a different view type
   * fails with ClassCastException in bind instead of a missing-ID error.
   */
  @NonNull
  public final DroidMapView mapViewer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Found by ID among the root's descendants, so this screen needs the sheet container to carry
   * the track_details_bottom_sheet ID.
   */
  @NonNull
  public final CoordinatorLayout trackDetailsBottomSheet;

  private TrackDetailsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bottomNavBar, @NonNull ImageView bottomSheetGrapple,
      @NonNull LinearLayout bottomSheetLayout, @NonNull FragmentContainerView fragmentContainer,
      @NonNull DroidMapView mapViewer, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout,
      @NonNull CoordinatorLayout trackDetailsBottomSheet) {
    this.rootView = rootView;
    this.bottomNavBar = bottomNavBar;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetLayout = bottomSheetLayout;
    this.fragmentContainer = fragmentContainer;
    this.mapViewer = mapViewer;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.trackDetailsBottomSheet = trackDetailsBottomSheet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attaching happens below only if requested, and a true flag with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.track_details_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDetailsViewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the ID that failed; eight
    // lookups must all succeed to reach the return.
    missingId: {
      id = R.id.bottom_nav_bar;
      BottomNavigationView bottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBar == null) {
        break missingId;
      }

      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_layout;
      LinearLayout bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Each lookup returns the found view as the declared type, so a view with this ID that is
      // not a DroidMapView throws ClassCastException rather than reaching the null check.
      id = R.id.map_viewer;
      DroidMapView mapViewer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The app bar and the toolbar are bound separately by their own IDs, so removing either from
      // the layout makes bind throw.
      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.track_details_bottom_sheet;
      CoordinatorLayout trackDetailsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsBottomSheet == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after every child lookup succeeds, so a wrong root
      // type shows up last.
      return new TrackDetailsViewBinding((RelativeLayout) rootView, bottomNavBar,
          bottomSheetGrapple, bottomSheetLayout, fragmentContainer, mapViewer, toolbar,
          toolbarLayout, trackDetailsBottomSheet);
    }
    // getResourceName gives the readable name of the missing ID; if, for example, the bottom
    // navigation bar is absent, the message names bottom_nav_bar and no later lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
