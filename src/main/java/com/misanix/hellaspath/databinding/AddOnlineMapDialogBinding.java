/*
 * Holds the add-online-map dialog layout with its root LinearLayout and the TextViews tmsMap and
 * wmsMap. Each inflate method inflates the layout and hands the root to bind. bind finds both
 * TextViews by ID and throws if either is missing, so a returned binding never has a null field.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class AddOnlineMapDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tmsMap;

  @NonNull
  public final TextView wmsMap;

  private AddOnlineMapDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tmsMap,
      @NonNull TextView wmsMap) {
    this.rootView = rootView;
    this.tmsMap = tmsMap;
    this.wmsMap = wmsMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddOnlineMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddOnlineMapDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_online_map_dialog, parent, false);
    // If attachToParent is true and parent is null, this call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddOnlineMapDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tms_map;
      TextView tmsMap = ViewBindings.findChildViewById(rootView, id);
      if (tmsMap == null) {
        break missingId;
      }

      id = R.id.wms_map;
      TextView wmsMap = ViewBindings.findChildViewById(rootView, id);
      if (wmsMap == null) {
        break missingId;
      }

      return new AddOnlineMapDialogBinding((LinearLayout) rootView, tmsMap, wmsMap);
    }
    // getResourceName gives a name of the form package:id/tms_map, so the exception names the view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
