/*
 * Gives typed access to the five TextInputLayout fields of the tms_layer_dialog form, under a
 * LinearLayout root. Either inflate overload builds the view tree and hands it to bind. bind looks
 * up each field by ID in a fixed order and either returns a binding with every field set or throws
 * naming the first ID it could not find. After that, callers read the public fields directly; the
 * object holds no other state.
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

import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class TmsLayerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout desc;

  @NonNull
  public final TextInputLayout maxZoom;

  @NonNull
  public final TextInputLayout name;

  @NonNull
  public final TextInputLayout parts;

  @NonNull
  public final TextInputLayout url;

  private TmsLayerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout desc,
      @NonNull TextInputLayout maxZoom, @NonNull TextInputLayout name,
      @NonNull TextInputLayout parts, @NonNull TextInputLayout url) {
    this.rootView = rootView;
    this.desc = desc;
    this.maxZoom = maxZoom;
    this.name = name;
    this.parts = parts;
    this.url = url;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TmsLayerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TmsLayerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets a non-null parent supply layout params while attaching stays under
    // the flag below; with attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.tms_layer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TmsLayerDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves the block with id naming
    // the view that failed; only a full set of lookups reaches the return inside.
    missingId: {
      id = R.id.desc;
      TextInputLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.max_zoom;
      TextInputLayout maxZoom = ViewBindings.findChildViewById(rootView, id);
      if (maxZoom == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputLayout name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.parts;
      TextInputLayout parts = ViewBindings.findChildViewById(rootView, id);
      if (parts == null) {
        break missingId;
      }

      id = R.id.url;
      TextInputLayout url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      // The root cast runs only after all five children are found, so a root of the wrong type
      // surfaces as ClassCastException rather than as a missing ID.
      return new TmsLayerDialogBinding((LinearLayout) rootView, desc, maxZoom, name, parts, url);
    }
    // getResourceName turns the numeric ID into its readable resource name, so if R.id.parts is
    // absent the message names that ID, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
