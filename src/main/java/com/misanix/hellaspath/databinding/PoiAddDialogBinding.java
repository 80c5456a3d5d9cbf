/*
 * Binds the poi_add_dialog layout, exposing two LinearLayout children, create_folder_action and
 * import_poi_action, under a LinearLayout root. Either inflate overload produces the root and
 * passes it to bind, which finds both children or throws with the name of the first one missing.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class PoiAddDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * The two action entries are typed as containers rather than buttons, so any click handling a
   * caller adds goes on the LinearLayout itself.
   */
  public final LinearLayout createFolderAction;

  public final LinearLayout importPoiAction;

  private PoiAddDialogBinding(LinearLayout rootView, LinearLayout createFolderAction,
      LinearLayout importPoiAction) {
    this.rootView = rootView;
    this.createFolderAction = createFolderAction;
    this.importPoiAction = importPoiAction;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PoiAddDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PoiAddDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent true needs a non-null parent. The one-argument overload passes null with
    // false, producing a detached root that the caller must place, for example as a dialog's
    // content view.
    View root = inflater.inflate(R.layout.poi_add_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PoiAddDialogBinding bind(View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.create_folder_action;
      LinearLayout createFolderAction = ViewBindings.findChildViewById(rootView, id);
      if (createFolderAction == null) {
        break missingId;
      }

      id = R.id.import_poi_action;
      LinearLayout importPoiAction = ViewBindings.findChildViewById(rootView, id);
      if (importPoiAction == null) {
        break missingId;
      }

      return new PoiAddDialogBinding((LinearLayout) rootView, createFolderAction, importPoiAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
