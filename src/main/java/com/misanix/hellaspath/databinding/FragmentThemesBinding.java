/*
 * Binds the fragment_themes layout's close button, floating action button, fragment container,
 * main content container and themes list to typed fields. inflate builds the hierarchy and hands
 * the root to bind. bind looks up the five ids in a fixed order and returns a binding only when
 * all are present. Otherwise it throws, naming the first one missing. The root is expected to be a
 * RelativeLayout.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;

/**
 * Holds direct references to the five children plus the root. Callers keep this object rather than
 * repeating lookups.
 */
public final class FragmentThemesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView closeBtn;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Found by id like any other view. The binding only holds the reference and does not manage
   * which fragment it shows.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final LinearLayout mainContentContainer;

  @NonNull
  public final RecyclerView themesList;

  /**
   * Private, so every instance is built by bind with five non-null children.
   */
  private FragmentThemesBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView closeBtn, @NonNull FloatingActionButton fab,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull LinearLayout mainContentContainer, @NonNull RecyclerView themesList) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.fab = fab;
    this.fragmentContainer = fragmentContainer;
    this.mainContentContainer = mainContentContainer;
    this.themesList = themesList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThemesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThemesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root. The separate attach step needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_themes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThemesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Each lookup that returns null breaks out of this labeled block. This skips construction and
    // moves to the throw with id still set to the failing id.
    missingId: {
      id = R.id.close_btn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The track details layout also uses the fragment_container id, but each lookup is confined
      // to the given rootView.
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.main_content_container;
      LinearLayout mainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContentContainer == null) {
        break missingId;
      }

      id = R.id.themes_list;
      RecyclerView themesList = ViewBindings.findChildViewById(rootView, id);
      if (themesList == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if bind was given a root of another
      // type.
      return new FragmentThemesBinding((RelativeLayout) rootView, closeBtn, fab, fragmentContainer,
          mainContentContainer, themesList);
    }
    // Turns the numeric id into a readable name for the message, such as
    // "com.misanix.hellaspath:id/themes_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
