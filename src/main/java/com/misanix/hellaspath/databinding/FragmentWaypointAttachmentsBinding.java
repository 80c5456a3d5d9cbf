/*
 * Binds the fragment_waypoint_attachments layout, a ConstraintLayout root with a message TextView
 * and a ListView. The inflate overloads create the view hierarchy and pass its root to bind. bind
 * checks the two child ids in order and either builds the holder or throws with the first missing
 * name.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentWaypointAttachmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attachmentsListMsg;

  @NonNull
  public final ListView wptAttachments;

  private FragmentWaypointAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attachmentsListMsg, @NonNull ListView wptAttachments) {
    this.rootView = rootView;
    this.attachmentsListMsg = attachmentsListMsg;
    this.wptAttachments = wptAttachments;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaypointAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaypointAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so the parent is used only for layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_waypoint_attachments, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaypointAttachmentsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // If attachments_list_msg is missing, the list view is never searched and the message id is
      // the one reported.
      id = R.id.attachments_list_msg;
      TextView attachmentsListMsg = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsListMsg == null) {
        break missingId;
      }

      id = R.id.wpt_attachments;
      ListView wptAttachments = ViewBindings.findChildViewById(rootView, id);
      if (wptAttachments == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here.
      return new FragmentWaypointAttachmentsBinding((ConstraintLayout) rootView,
          attachmentsListMsg, wptAttachments);
    }
    // id holds the id of the lookup that returned null, because the break comes right after it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
