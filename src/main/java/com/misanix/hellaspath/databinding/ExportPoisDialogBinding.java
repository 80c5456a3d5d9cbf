/*
 * Binds the export_pois_dialog layout to typed fields. inflate creates the tree under an optional
 * parent and passes it to bind. bind looks up the export_media check box and the spinner beneath
 * the root and returns them with the root. Lookups run in field order and stop at the first miss,
 * so an error names only one id.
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

public final class ExportPoisDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox exportMedia;

  @NonNull
  public final AppCompatSpinner spinner;

  private ExportPoisDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox exportMedia,
      @NonNull AppCompatSpinner spinner) {
    this.rootView = rootView;
    this.exportMedia = exportMedia;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportPoisDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportPoisDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here only defers attaching; the root still gets layout params from parent, and the
    // addView below runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.export_pois_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportPoisDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.export_media;
      CheckBox exportMedia = ViewBindings.findChildViewById(rootView, id);
      if (exportMedia == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must itself be a LinearLayout or the
      // cast throws.
      return new ExportPoisDialogBinding((LinearLayout) rootView, exportMedia, spinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
