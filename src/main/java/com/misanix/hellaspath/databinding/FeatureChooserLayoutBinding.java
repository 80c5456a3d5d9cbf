/*
 * Gives typed access to the feature_chooser_layout views: a RecyclerView named infoList, a plain
 * View named screem and a title TextView, all under a ConstraintLayout root. inflate inflates the
 * layout and forwards it to bind. bind finds each child by id, in the order info_list, screem,
 * title, before building the holder.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FeatureChooserLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView infoList;

  /**
   * Typed only as View, so callers get no widget-specific methods through this field.
   */
  @NonNull
  public final View screem;

  @NonNull
  public final TextView title;

  private FeatureChooserLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView infoList, @NonNull View screem, @NonNull TextView title) {
    this.rootView = rootView;
    this.infoList = infoList;
    this.screem = screem;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureChooserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureChooserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching, when asked for, happens in the following
    // step and then requires parent to be non-null.
    View root = inflater.inflate(R.layout.feature_chooser_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureChooserLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.info_list;
      RecyclerView infoList = ViewBindings.findChildViewById(rootView, id);
      if (infoList == null) {
        break missingId;
      }

      id = R.id.screem;
      View screem = ViewBindings.findChildViewById(rootView, id);
      if (screem == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout at the top of the layout; a different root type
      // throws ClassCastException.
      return new FeatureChooserLayoutBinding((ConstraintLayout) rootView, infoList, screem, title);
    }
    // For example, if info_list is present but screem is absent, id holds R.id.screem here and the
    // message ends with :id/screem.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
