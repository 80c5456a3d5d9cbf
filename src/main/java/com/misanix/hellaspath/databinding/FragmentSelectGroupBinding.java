/*
 * Binds the fragment_select_group layout's group list, empty-list message and progress bar to
 * typed fields. inflate builds the hierarchy and passes the root to bind. bind resolves
 * group_list, no_groups_msg and progress_bar in that order under the root, and either returns a
 * binding holding all three or throws naming the first absent id.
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

import com.misanix.hellaspath.R;

public final class FragmentSelectGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final TextView noGroupsMsg;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Reached only from bind after every lookup has succeeded, so no field is ever null.
   */
  private FragmentSelectGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView groupList, @NonNull TextView noGroupsMsg,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.groupList = groupList;
    this.noGroupsMsg = noGroupsMsg;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the new root is not attached and gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the return value as the layout root; attaching is done separately
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_select_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectGroupBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below. A hierarchy missing
    // both no_groups_msg and progress_bar therefore reports no_groups_msg, the earlier check.
    missingId: {
      id = R.id.group_list;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.no_groups_msg;
      TextView noGroupsMsg = ViewBindings.findChildViewById(rootView, id);
      if (noGroupsMsg == null) {
        break missingId;
      }

      // The contact layout also uses the progress_bar id, but the search is limited to views under
      // this rootView, so each binding finds its own bar.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a RelativeLayout.
      return new FragmentSelectGroupBinding((RelativeLayout) rootView, groupList, noGroupsMsg,
          progressBar);
    }
    // For example, "com.misanix.hellaspath:id/no_groups_msg" if that TextView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
