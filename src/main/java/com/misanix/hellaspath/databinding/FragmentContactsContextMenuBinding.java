/*
 * Holds the views of the contacts context menu layout, whose LinearLayout root is itself the menu
 * and has two action rows inside it. inflate builds the view tree and hands it to bind. bind
 * resolves both action rows by id and throws a NullPointerException naming the first one it cannot
 * find.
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

import com.misanix.hellaspath.R;

public final class FragmentContactsContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionClearContact;

  @NonNull
  public final LinearLayout actionMessage;

  /**
   * The same object as rootView, kept under the menu's own name rather than looked up by id.
   */
  @NonNull
  public final LinearLayout contextMenu;

  private FragmentContactsContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionClearContact, @NonNull LinearLayout actionMessage,
      @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionClearContact = actionClearContact;
    this.actionMessage = actionMessage;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the view is added through addView only when asked; attachToParent
    // true with a null parent fails on that call.
    View root = inflater.inflate(R.layout.fragment_contacts_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsContextMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      id = R.id.action_clear_contact;
      LinearLayout actionClearContact = ViewBindings.findChildViewById(rootView, id);
      if (actionClearContact == null) {
        break missingId;
      }

      id = R.id.action_message;
      LinearLayout actionMessage = ViewBindings.findChildViewById(rootView, id);
      if (actionMessage == null) {
        break missingId;
      }

      // The menu is the root itself, so it needs no lookup and can never be the reported missing
      // view; the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new FragmentContactsContextMenuBinding((LinearLayout) rootView, actionClearContact,
          actionMessage, contextMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
