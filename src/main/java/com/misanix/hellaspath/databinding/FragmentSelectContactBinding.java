/*
 * Binds the fragment_select_contact layout's contact list, empty-list message and progress bar to
 * typed fields. inflate creates the hierarchy and hands its root to bind. bind finds the three
 * children by id in the order contact_list, no_contacts_msg, progress_bar, and either builds the
 * binding or throws, naming the first missing id.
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

public final class FragmentSelectContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final TextView noContactsMsg;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so a binding exists only after bind has found all three children.
   */
  private FragmentSelectContactBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView contactList, @NonNull TextView noContactsMsg,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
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
  public static FragmentSelectContactBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout_ attributes have no container to
    // produce params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so bind always receives the layout root. A true
    // attachToParent therefore requires a non-null parent for the addView that follows.
    View root = inflater.inflate(R.layout.fragment_select_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectContactBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A null from any lookup leaves this block early, skipping the constructor. The binding is
    // therefore all-or-nothing.
    missingId: {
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new FragmentSelectContactBinding((RelativeLayout) rootView, contactList, noContactsMsg,
          progressBar);
    }
    // The numeric id becomes its full resource name, such as
    // "com.misanix.hellaspath:id/progress_bar" when the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
