/*
 * Wraps the fragment_user_contacts layout, whose RelativeLayout root holds a floating add button,
 * a RecyclerView list, a message TextView and a progress bar. Both inflate overloads funnel into
 * bind, which resolves the four children in order. bind then either returns a holder with all four
 * or throws with the name of the first missing id.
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

public final class FragmentUserContactsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addContactBtn;

  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final TextView noContactsMsg;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentUserContactsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addContactBtn, @NonNull RecyclerView contactList,
      @NonNull TextView noContactsMsg, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.addContactBtn = addContactBtn;
    this.contactList = contactList;
    this.noContactsMsg = noContactsMsg;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached by the inflater, so any parent only shapes the layout parameters of
    // the root.
    View root = inflater.inflate(R.layout.fragment_user_contacts, parent, false);
    // attachToParent set to true with a null parent throws on addView, because nothing checks the
    // parent first.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserContactsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so the error after the block names the view that
      // failed. For example, a missing contact_list ends the checks before no_contacts_msg and
      // progress_bar are searched.
      id = R.id.add_contact_btn;
      FloatingActionButton addContactBtn = ViewBindings.findChildViewById(rootView, id);
      if (addContactBtn == null) {
        break missingId;
      }

      id = R.id.contact_list;
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = R.id.no_contacts_msg;
      TextView noContactsMsg = ViewBindings.findChildViewById(rootView, id);
      if (noContactsMsg == null) {
        break missingId;
      }

      // progress_bar is also used as an id by other layouts, but the lookup searches only under
      // this root.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException instead of the
      // missing-view error.
      return new FragmentUserContactsBinding((RelativeLayout) rootView, addContactBtn, contactList,
          noContactsMsg, progressBar);
    }
    // This point is reached only through a break, so id is the last id tried, which is the one
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
