/*
 * Binds the theme selection list item: a menu image button, a preview image, and title and
 * subtitle labels under a LinearLayout root. The inflate overloads inflate the layout, optionally
 * add it to a parent, then defer to bind. bind resolves all four children by id before the private
 * constructor stores them. Any id it cannot find ends the lookups and is reported in a
 * NullPointerException.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton menuBtn;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ListitemSelectThemeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton menuBtn, @NonNull ImageView preview,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.menuBtn = menuBtn;
    this.preview = preview;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectThemeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The lookup's generic result is cast to the variable's type. If a view with this id exists
      // but has another class, the assignment throws ClassCastException rather than taking the
      // missing-id path.
      id = R.id.menu_btn;
      AppCompatImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListitemSelectThemeBinding((LinearLayout) rootView, menuBtn, preview, subtitle,
          title);
    }
    // getResourceName returns the full name in the form package:id/entry. A missing title is
    // therefore reported as the fixed prefix followed by a name ending in :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
