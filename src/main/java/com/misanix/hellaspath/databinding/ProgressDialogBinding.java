/*
 * Binds a layout whose LinearLayout root holds one required ProgressBar. Both inflate overloads
 * inflate without attaching, optionally add the view to the parent, and pass it to bind. bind
 * finds the bar and builds the binding, or throws NullPointerException naming the id it could not
 * find.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ProgressDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ProgressBar progressBar;

  private ProgressDialogBinding(LinearLayout rootView, ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.progress_bar;
      // The lookup searches below the root's children, not the root itself. The result type is
      // inferred from the variable, so a view with this id of another class throws
      // ClassCastException here.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ProgressDialogBinding((LinearLayout) rootView, progressBar);
    }
    // getResourceName turns the int into a name of the form package:id/progress_bar, so the
    // message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
