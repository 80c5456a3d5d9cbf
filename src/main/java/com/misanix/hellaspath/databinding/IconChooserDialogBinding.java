/*
 * Binds the icon chooser dialog layout: a LinearLayout root holding a ChipGroup of categories, a
 * Spinner, a RecyclerView of markers, and two ColorButtons, one of them inside its own
 * bgColorLayout row. Callers either inflate the layout resource through inflate or give an
 * existing root to bind. In both cases bind checks the six children by id in field order and
 * throws NullPointerException on the first one absent, naming its resource. Every field is final
 * and non-null once the binding exists.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.ColorButton;

public final class IconChooserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorButton bgColorButton;

  /**
   * A separate field from bgColorButton, so that row and the button inside it are two distinct
   * view references.
   */
  @NonNull
  public final LinearLayout bgColorLayout;

  @NonNull
  public final ChipGroup categories;

  @NonNull
  public final ColorButton fgColorButton;

  @NonNull
  public final RecyclerView markerListView;

  @NonNull
  public final Spinner spinner;

  private IconChooserDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ColorButton bgColorButton, @NonNull LinearLayout bgColorLayout,
      @NonNull ChipGroup categories, @NonNull ColorButton fgColorButton,
      @NonNull RecyclerView markerListView, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.bgColorButton = bgColorButton;
    this.bgColorLayout = bgColorLayout;
    this.categories = categories;
    this.fgColorButton = fgColorButton;
    this.markerListView = markerListView;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconChooserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, so no layout parameters come from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false with parent lets the inflater size the root for parent without attaching it.
    // The addView below attaches only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.icon_chooser_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconChooserDialogBinding bind(@NonNull View rootView) {
    // Assigned before each findChildViewById call so that it identifies the view whose lookup came
    // back null.
    int id;
    missingId: {
      id = R.id.bg_color_button;
      // ColorButton is looked up by id like any other view, so the view with this id must be a
      // ColorButton or the assignment fails with ClassCastException.
      ColorButton bgColorButton = ViewBindings.findChildViewById(rootView, id);
      if (bgColorButton == null) {
        break missingId;
      }

      id = R.id.bg_color_layout;
      LinearLayout bgColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (bgColorLayout == null) {
        break missingId;
      }

      id = R.id.categories;
      ChipGroup categories = ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.fg_color_button;
      ColorButton fgColorButton = ViewBindings.findChildViewById(rootView, id);
      if (fgColorButton == null) {
        break missingId;
      }

      id = R.id.marker_list_view;
      RecyclerView markerListView = ViewBindings.findChildViewById(rootView, id);
      if (markerListView == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Reached only if all six lookups succeeded. The root must still be a LinearLayout for this
      // cast to pass.
      return new IconChooserDialogBinding((LinearLayout) rootView, bgColorButton, bgColorLayout,
          categories, fgColorButton, markerListView, spinner);
    }
    // Runs only after a break. getResourceName maps id to its full package:type/entry name, which
    // is concatenated onto the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
