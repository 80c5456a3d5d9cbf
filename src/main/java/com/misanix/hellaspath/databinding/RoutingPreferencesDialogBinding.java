/*
 * Binds a dialog layout whose RelativeLayout root holds one FragmentContainerView. bind finds the
 * container among the root's children and builds the binding. If no child has the id, it throws
 * NullPointerException naming it; the root is cast to RelativeLayout only after the lookup
 * succeeds.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class RoutingPreferencesDialogBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final FragmentContainerView preferencesFragment;

  private RoutingPreferencesDialogBinding(RelativeLayout rootView,
      FragmentContainerView preferencesFragment) {
    this.rootView = rootView;
    this.preferencesFragment = preferencesFragment;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static RoutingPreferencesDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RoutingPreferencesDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is what bind receives. The
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.routing_preferences_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoutingPreferencesDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.preferences_fragment;
      // The binding holds only the container view; any fragment placed in it is not a field here.
      FragmentContainerView preferencesFragment = ViewBindings.findChildViewById(rootView, id);
      if (preferencesFragment == null) {
        break missingId;
      }

      return new RoutingPreferencesDialogBinding((RelativeLayout) rootView, preferencesFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
