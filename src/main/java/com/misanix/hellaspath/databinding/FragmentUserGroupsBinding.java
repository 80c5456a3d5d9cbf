/*
 * Wraps the fragment_user_groups layout: a RelativeLayout root holding a floating add button, a
 * RecyclerView list, a message TextView and a progress bar. The inflate overloads load the layout
 * detached, optionally add it to a parent, and pass the root to bind. bind resolves the four
 * children in a fixed order and returns a holder only when none is missing.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;

public final class FragmentUserGroupsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addGroupBtn;

  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final TextView noGroupMsg;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentUserGroupsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addGroupBtn, @NonNull RecyclerView groupList,
      @NonNull TextView noGroupMsg, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.addGroupBtn = addGroupBtn;
    this.groupList = groupList;
    this.noGroupMsg = noGroupMsg;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here, and attaching is done explicitly just below, so
    // bind always gets the layout root.
    View root = inflater.inflate(R.layout.fragment_user_groups, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserGroupsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // The order of the checks decides which name is reported. For example, if both group_list
      // and progress_bar are absent, only group_list appears in the exception.
      id = R.id.add_group_btn;
      FloatingActionButton addGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (addGroupBtn == null) {
        break missingId;
      }

      id = R.id.group_list;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.no_group_msg;
      TextView noGroupMsg = ViewBindings.findChildViewById(rootView, id);
      if (noGroupMsg == null) {
        break missingId;
      }

      // The lookup is limited to this root, so views with the progress_bar id in other layouts are
      // not found.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout fails here with ClassCastException.
      return new FragmentUserGroupsBinding((RelativeLayout) rootView, addGroupBtn, groupList,
          noGroupMsg, progressBar);
    }
    // This point is reached only after a break, so id is the first id whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
