/*
 * Wraps the separator list item, which has no child views to bind. The binding holds only its
 * root, typed as a plain View rather than a layout class. The inflate overloads inflate the layout
 * and hand its root to bind, which only checks it for null before wrapping it.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;

public final class ListitemSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ListitemSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSeparatorBinding bind(@NonNull View rootView) {
    // Any non-null view is accepted, of any class and with any children, since there is nothing to
    // look up or cast. A null view fails here with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ListitemSeparatorBinding(rootView);
  }
}
