/*
 * Binds the fragment_track_details layout's bottom navigation bar, fragment container, toolbar and
 * app bar layout to typed fields under a RelativeLayout root. inflate creates the hierarchy and
 * hands the root to bind. bind resolves bottom_nav_bar, fragment_container, toolbar and
 * toolbarLayout in that order, and returns a binding only when all four are present. Otherwise it
 * throws, naming the first absent id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misanix.hellaspath.R;

public final class FragmentTrackDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavBar;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Private, so instances come only from bind, after all four lookups succeed.
   */
  private FragmentTrackDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bottomNavBar,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottomNavBar = bottomNavBar;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout_ attributes have no
    // container to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attaching is deferred. When attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_track_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackDetailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Any null lookup breaks out of this labeled block, skipping construction. A hierarchy missing
    // both toolbar and toolbarLayout reports toolbar, which is checked first.
    missingId: {
      id = R.id.bottom_nav_bar;
      BottomNavigationView bottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This id is camel-cased in the layout, unlike the others, so the generated R.id name keeps
      // that spelling.
      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind receives a root that is not a RelativeLayout.
      return new FragmentTrackDetailsBinding((RelativeLayout) rootView, bottomNavBar,
          fragmentContainer, toolbar, toolbarLayout);
    }
    // For example, "com.misanix.hellaspath:id/bottom_nav_bar" when the navigation bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
