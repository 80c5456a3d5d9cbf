/*
 * Binds the track_details_bottom_sheet layout: a CoordinatorLayout root holding a grapple image, a
 * LinearLayout sheet and a FragmentContainerView. bind finds the three children by ID in order
 * and, if any is missing, throws with the first missing ID. The root itself is also exposed as
 * trackDetailsBottomSheet, so a caller can treat this binding's root as the sheet container
 * without a lookup.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class TrackDetailsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Set to the same CoordinatorLayout as rootView; bind assigns the root to both, so no ID lookup
   * can fail for it.
   */
  @NonNull
  public final CoordinatorLayout trackDetailsBottomSheet;

  private TrackDetailsBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView bottomSheetGrapple, @NonNull LinearLayout bottomSheetLayout,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull CoordinatorLayout trackDetailsBottomSheet) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetLayout = bottomSheetLayout;
    this.fragmentContainer = fragmentContainer;
    this.trackDetailsBottomSheet = trackDetailsBottomSheet;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without container layout params and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; it is added to a non-null parent only when the
    // flag is set, and a true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.track_details_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDetailsBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run grapple, then sheet layout, then fragment container; if several are missing,
    // only the first in this order is reported.
    missingId: {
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

      // The root is not searched for by ID; a root that is not a CoordinatorLayout throws
      // ClassCastException here, after all three children were found.
      CoordinatorLayout trackDetailsBottomSheet = (CoordinatorLayout) rootView;

      return new TrackDetailsBottomSheetBinding((CoordinatorLayout) rootView, bottomSheetGrapple,
          bottomSheetLayout, fragmentContainer, trackDetailsBottomSheet);
    }
    // Reached only through a break, with id holding the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
