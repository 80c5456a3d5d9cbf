/*
 * Holds typed references to the views of the export_dialog layout, so callers avoid repeated id
 * lookups. Either inflate overload builds the view tree and hands it to bind. bind finds the four
 * required children and wraps them with the root in one holder. bind can also be called directly
 * on a tree that was inflated elsewhere. Every field is final and set once, and instances share
 * nothing.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ExportDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox exportMedia;

  @NonNull
  public final CheckBox merge;

  @NonNull
  public final LinearLayout options;

  @NonNull
  public final AppCompatSpinner spinner;

  /**
   * Private, so only bind creates instances, and only after each child has been found non-null.
   */
  private ExportDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox exportMedia,
      @NonNull CheckBox merge, @NonNull LinearLayout options, @NonNull AppCompatSpinner spinner) {
    this.rootView = rootView;
    this.exportMedia = exportMedia;
    this.merge = merge;
    this.options = options;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it, while false keeps the inflater from
    // attaching. The next step attaches by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.export_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.export_media;
      CheckBox exportMedia = ViewBindings.findChildViewById(rootView, id);
      if (exportMedia == null) {
        break missingId;
      }

      id = R.id.merge;
      CheckBox merge = ViewBindings.findChildViewById(rootView, id);
      if (merge == null) {
        break missingId;
      }

      id = R.id.options;
      LinearLayout options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ExportDialogBinding((LinearLayout) rootView, exportMedia, merge, options, spinner);
    }
    // getResourceName gives the full name, for example com.misanix.hellaspath:id/merge when merge
    // is the first missing view, even if spinner is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
