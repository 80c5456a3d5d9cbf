/*
 * Binds dialog_first_run to a holder made of a FrameLayout root and one TextView, helpMsg. inflate
 * creates the views, and bind checks that help_msg exists under the root. If it does not, bind
 * throws a NullPointerException naming the id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class DialogFirstRunBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView helpMsg;

  private DialogFirstRunBinding(@NonNull FrameLayout rootView, @NonNull TextView helpMsg) {
    this.rootView = rootView;
    this.helpMsg = helpMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirstRunBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirstRunBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and addView below does the attaching.
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_first_run, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirstRunBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.help_msg;
      TextView helpMsg = ViewBindings.findChildViewById(rootView, id);
      if (helpMsg == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other layout root fails this cast with
      // ClassCastException.
      return new DialogFirstRunBinding((FrameLayout) rootView, helpMsg);
    }
    // help_msg is the only id tried, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
