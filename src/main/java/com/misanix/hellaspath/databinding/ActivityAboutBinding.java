/*
 * Gives typed access to the views of the activity_about layout, so callers need no findViewById
 * calls. inflate builds the layout and passes the root to bind. bind looks up each required child
 * by id and either returns a binding holding all six or throws, naming the first id it could not
 * find. Every field is set once in the private constructor, so a binding can only come from
 * inflate or bind.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to RelativeLayout, so a layout whose root is another
   * type fails with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton releaseNotesBtn;

  @NonNull
  public final MaterialButton sendCommentsBtn;

  @NonNull
  public final MaterialButton showHelpBtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private ActivityAboutBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton releaseNotesBtn, @NonNull MaterialButton sendCommentsBtn,
      @NonNull MaterialButton showHelpBtn, @NonNull TextView title, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.releaseNotesBtn = releaseNotesBtn;
    this.sendCommentsBtn = sendCommentsBtn;
    this.showHelpBtn = showHelpBtn;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets default layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is false, so the parent only supplies layout params.
    // Attaching happens through addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // A failed lookup breaks out of this labeled block to the throw, and reaching the return means
    // all six views were found.
    missingId: {
      id = R.id.release_notes_btn;
      MaterialButton releaseNotesBtn = ViewBindings.findChildViewById(rootView, id);
      if (releaseNotesBtn == null) {
        break missingId;
      }

      id = R.id.send_comments_btn;
      MaterialButton sendCommentsBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendCommentsBtn == null) {
        break missingId;
      }

      id = R.id.show_help_btn;
      MaterialButton showHelpBtn = ViewBindings.findChildViewById(rootView, id);
      if (showHelpBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      return new ActivityAboutBinding((RelativeLayout) rootView, releaseNotesBtn, sendCommentsBtn,
          showHelpBtn, title, toolbar, toolbarLayout);
    }
    // getResourceName turns the int id into its readable resource name, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
