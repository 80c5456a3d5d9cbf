/*
 * Binds the fragment_route_profile_menu layout, whose LinearLayout root also serves as contextMenu
 * and holds four AppCompatRadioButtons named bike, car, line and walk. inflate creates the tree
 * and passes the root to bind. bind takes the root by cast first, then requires the four buttons
 * in alphabetical order, throwing on the first one absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentRouteProfileMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as the root: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final AppCompatRadioButton profileBike;

  @NonNull
  public final AppCompatRadioButton profileCar;

  @NonNull
  public final AppCompatRadioButton profileLine;

  @NonNull
  public final AppCompatRadioButton profileWalk;

  private FragmentRouteProfileMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contextMenu, @NonNull AppCompatRadioButton profileBike,
      @NonNull AppCompatRadioButton profileCar, @NonNull AppCompatRadioButton profileLine,
      @NonNull AppCompatRadioButton profileWalk) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
    this.profileBike = profileBike;
    this.profileCar = profileCar;
    this.profileLine = profileLine;
    this.profileWalk = profileWalk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteProfileMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteProfileMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps the new root as the returned view; attaching through the inflater would return the
    // parent instead.
    View root = inflater.inflate(R.layout.fragment_route_profile_menu, parent, false);
    // Calls addView on parent directly, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteProfileMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each button id is stored before its lookup so the break carries the missing one out of the
    // block.
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all buttons are present or absent. findChildViewById never
      // matches the root, which is why the root is taken this way.
      LinearLayout contextMenu = (LinearLayout) rootView;

      id = R.id.profile_bike;
      AppCompatRadioButton profileBike = ViewBindings.findChildViewById(rootView, id);
      if (profileBike == null) {
        break missingId;
      }

      id = R.id.profile_car;
      AppCompatRadioButton profileCar = ViewBindings.findChildViewById(rootView, id);
      if (profileCar == null) {
        break missingId;
      }

      // If profile_bike and profile_car are found but profile_line is not, the break leaves id as
      // R.id.profile_line and profile_walk is never checked.
      id = R.id.profile_line;
      AppCompatRadioButton profileLine = ViewBindings.findChildViewById(rootView, id);
      if (profileLine == null) {
        break missingId;
      }

      id = R.id.profile_walk;
      AppCompatRadioButton profileWalk = ViewBindings.findChildViewById(rootView, id);
      if (profileWalk == null) {
        break missingId;
      }

      return new FragmentRouteProfileMenuBinding((LinearLayout) rootView, contextMenu, profileBike,
          profileCar, profileLine, profileWalk);
    }
    // Turns the stored id into its full resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
