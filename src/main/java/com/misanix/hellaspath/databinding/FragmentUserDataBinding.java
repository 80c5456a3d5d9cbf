/*
 * Binds the fragment_user_data layout under a LinearLayout root: a code TextView, a get-code
 * button, a help TextView, a progress bar, a share-code LinearLayout and a share-link button.
 * Construction goes through inflate, which loads the layout without attaching it and optionally
 * adds the root to a parent. inflate then calls bind, which checks six ids in order and builds the
 * holder only if every view is present.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FragmentUserDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final MaterialButton getCodeBtn;

  @NonNull
  public final TextView help;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout shareCodeLayout;

  @NonNull
  public final MaterialButton shareLinkBtn;

  /**
   * The constructor is private, so the only source of instances is bind, after all six lookups
   * have returned non-null.
   */
  private FragmentUserDataBinding(@NonNull LinearLayout rootView, @NonNull TextView code,
      @NonNull MaterialButton getCodeBtn, @NonNull TextView help, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout shareCodeLayout, @NonNull MaterialButton shareLinkBtn) {
    this.rootView = rootView;
    this.code = code;
    this.getCodeBtn = getCodeBtn;
    this.help = help;
    this.progressBar = progressBar;
    this.shareCodeLayout = shareCodeLayout;
    this.shareLinkBtn = shareLinkBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false leaves the root detached, so bind always receives the
    // layout root itself.
    View root = inflater.inflate(R.layout.fragment_user_data, parent, false);
    if (attachToParent) {
      // This line runs only when attachToParent is true, and it needs a non-null parent there.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserDataBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // The first failing lookup ends the block. For example, if help is absent, progress_bar,
      // share_code_layout and share_link_btn are never searched, and help is the name reported.
      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.get_code_btn;
      MaterialButton getCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getCodeBtn == null) {
        break missingId;
      }

      id = R.id.help;
      TextView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This is a descendant lookup like the others; it does not depend on the share-code layout
      // being a direct child of the root.
      id = R.id.share_code_layout;
      LinearLayout shareCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeLayout == null) {
        break missingId;
      }

      id = R.id.share_link_btn;
      MaterialButton shareLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkBtn == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout has a different
      // root type.
      return new FragmentUserDataBinding((LinearLayout) rootView, code, getCodeBtn, help,
          progressBar, shareCodeLayout, shareLinkBtn);
    }
    // id still holds the value from the failed lookup, because every assignment to it comes before
    // the null check that breaks out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
