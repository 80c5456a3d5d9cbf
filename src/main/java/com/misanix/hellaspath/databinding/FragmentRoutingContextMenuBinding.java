/*
 * Binds the fragment_routing_context_menu layout: a LinearLayout root whose five LinearLayout
 * children are the clear, profile settings, return along, return to start and reverse route
 * actions. inflate builds the tree and gives its root to bind. bind requires the five action views
 * in that order, then takes the root itself as contextMenu. It throws naming the first action view
 * that is absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentRoutingContextMenuBinding implements ViewBinding {
  /**
   * The same object as contextMenu, returned through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionClearRoute;

  @NonNull
  public final LinearLayout actionProfileSettings;

  @NonNull
  public final LinearLayout actionReturnAlong;

  @NonNull
  public final LinearLayout actionReturnStart;

  @NonNull
  public final LinearLayout actionReverseRoute;

  /**
   * Set from the root by cast after all the action lookups, not by id, so it is identical to
   * getRoot().
   */
  @NonNull
  public final LinearLayout contextMenu;

  private FragmentRoutingContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionClearRoute, @NonNull LinearLayout actionProfileSettings,
      @NonNull LinearLayout actionReturnAlong, @NonNull LinearLayout actionReturnStart,
      @NonNull LinearLayout actionReverseRoute, @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionClearRoute = actionClearRoute;
    this.actionProfileSettings = actionProfileSettings;
    this.actionReturnAlong = actionReturnAlong;
    this.actionReturnStart = actionReturnStart;
    this.actionReverseRoute = actionReverseRoute;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoutingContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoutingContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. Attaching is done by addView below, so bind always sees
    // the inflated root.
    View root = inflater.inflate(R.layout.fragment_routing_context_menu, parent, false);
    // A null parent with attachToParent true throws on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoutingContextMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is updated before each lookup so a break reports exactly the action view that was not
    // found, checked in the order clear, profile settings, return along, return start, reverse.
    missingId: {
      // findChildViewById looks only below the root, so the five ids must belong to descendants,
      // not to the root.
      id = R.id.action_clear_route;
      LinearLayout actionClearRoute = ViewBindings.findChildViewById(rootView, id);
      if (actionClearRoute == null) {
        break missingId;
      }

      id = R.id.action_profile_settings;
      LinearLayout actionProfileSettings = ViewBindings.findChildViewById(rootView, id);
      if (actionProfileSettings == null) {
        break missingId;
      }

      id = R.id.action_return_along;
      LinearLayout actionReturnAlong = ViewBindings.findChildViewById(rootView, id);
      if (actionReturnAlong == null) {
        break missingId;
      }

      // For example, if the first three actions exist but action_return_start does not, id is
      // R.id.action_return_start at the break and action_reverse_route is not searched.
      id = R.id.action_return_start;
      LinearLayout actionReturnStart = ViewBindings.findChildViewById(rootView, id);
      if (actionReturnStart == null) {
        break missingId;
      }

      id = R.id.action_reverse_route;
      LinearLayout actionReverseRoute = ViewBindings.findChildViewById(rootView, id);
      if (actionReverseRoute == null) {
        break missingId;
      }

      // Unlike the profile and sort menus, the root is cast only after all lookups succeed, so a
      // missing action is reported before a wrong root type would throw ClassCastException.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new FragmentRoutingContextMenuBinding((LinearLayout) rootView, actionClearRoute,
          actionProfileSettings, actionReturnAlong, actionReturnStart, actionReverseRoute,
          contextMenu);
    }
    // Converts the stored id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
