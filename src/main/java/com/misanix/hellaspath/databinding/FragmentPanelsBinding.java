/*
 * Binds the fragment_panels layout, whose root is a LinearLayout, to ten typed child views held in
 * public final fields. Construction always runs inflate, then bind, then the private constructor;
 * inflate only builds the tree, and bind does all the checking. bind looks the ids up one at a
 * time, in a fixed order. At the first id it cannot find, it stops and throws a
 * NullPointerException naming that resource, so a caller never receives a binding with a null
 * view.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FragmentPanelsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton fab;

  @NonNull
  public final Spinner itemsPerPageSpinner;

  @NonNull
  public final RadioButton panel1;

  @NonNull
  public final RadioButton panel2;

  @NonNull
  public final RadioButton panel3;

  @NonNull
  public final RecyclerView panelElementsList;

  @NonNull
  public final RadioGroup panelPlacement;

  @NonNull
  public final RadioButton panelPlacementLeft;

  @NonNull
  public final RadioButton panelPlacementRight;

  @NonNull
  public final RadioGroup toggleButton;

  /**
   * Sole caller is bind, after every lookup has returned non-null; the argument order here must
   * match the order bind passes them in.
   */
  private FragmentPanelsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton fab,
      @NonNull Spinner itemsPerPageSpinner, @NonNull RadioButton panel1,
      @NonNull RadioButton panel2, @NonNull RadioButton panel3,
      @NonNull RecyclerView panelElementsList, @NonNull RadioGroup panelPlacement,
      @NonNull RadioButton panelPlacementLeft, @NonNull RadioButton panelPlacementRight,
      @NonNull RadioGroup toggleButton) {
    this.rootView = rootView;
    this.fab = fab;
    this.itemsPerPageSpinner = itemsPerPageSpinner;
    this.panel1 = panel1;
    this.panel2 = panel2;
    this.panel3 = panel3;
    this.panelElementsList = panelElementsList;
    this.panelPlacement = panelPlacement;
    this.panelPlacementLeft = panelPlacementLeft;
    this.panelPlacementRight = panelPlacementRight;
    this.toggleButton = toggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPanelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPanelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params, since attach is false here. Adding happens
    // below, and only when attachToParent is true, which then needs a non-null parent to avoid a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_panels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPanelsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the id that failed.
    // A successful run leaves through the return inside the block, so the code after it runs only
    // on a miss.
    missingId: {
      id = R.id.fab;
      MaterialButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.items_per_page_spinner;
      // Lookups stop at the first miss. If both items_per_page_spinner and panel3 were absent,
      // only items_per_page_spinner would be named, because the search never reaches panel3.
      Spinner itemsPerPageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (itemsPerPageSpinner == null) {
        break missingId;
      }

      id = R.id.panel1;
      RadioButton panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = R.id.panel2;
      RadioButton panel2 = ViewBindings.findChildViewById(rootView, id);
      if (panel2 == null) {
        break missingId;
      }

      id = R.id.panel3;
      RadioButton panel3 = ViewBindings.findChildViewById(rootView, id);
      if (panel3 == null) {
        break missingId;
      }

      id = R.id.panel_elements_list;
      RecyclerView panelElementsList = ViewBindings.findChildViewById(rootView, id);
      if (panelElementsList == null) {
        break missingId;
      }

      id = R.id.panel_placement;
      RadioGroup panelPlacement = ViewBindings.findChildViewById(rootView, id);
      if (panelPlacement == null) {
        break missingId;
      }

      id = R.id.panel_placement_left;
      RadioButton panelPlacementLeft = ViewBindings.findChildViewById(rootView, id);
      if (panelPlacementLeft == null) {
        break missingId;
      }

      id = R.id.panel_placement_right;
      RadioButton panelPlacementRight = ViewBindings.findChildViewById(rootView, id);
      if (panelPlacementRight == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      // findChildViewById is generic, so the result is cast to RadioGroup on assignment. A view
      // with this id of another type throws ClassCastException here, not the missing-view
      // NullPointerException.
      RadioGroup toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all ten lookups, so a root of another type
      // passes every check and then fails here with ClassCastException.
      return new FragmentPanelsBinding((LinearLayout) rootView, fab, itemsPerPageSpinner, panel1,
          panel2, panel3, panelElementsList, panelPlacement, panelPlacementLeft,
          panelPlacementRight, toggleButton);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message. It
    // throws Resources.NotFoundException instead if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
