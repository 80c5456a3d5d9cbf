/*
 * Inflates the map display layout and exposes its RelativeLayout root and seven views inside it:
 * three MaterialButtons, two LinearLayouts, a FragmentContainerView and a TextView. The inflate
 * overloads inflate the layout and hand the root to bind, which looks up each view in a fixed
 * order and either builds the binding or throws on the first view it cannot find. Fields are final
 * and set once in the private constructor, so the references stay tied to the one inflated tree.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class FragmentMapDisplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton changeMapBtn;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final MaterialButton displayBtn;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final MaterialButton overlaysBtn;

  /**
   * Reached only from bind, once all seven lookups have returned non-null views.
   */
  private FragmentMapDisplayBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton changeMapBtn, @NonNull LinearLayout content,
      @NonNull MaterialButton displayBtn, @NonNull FragmentContainerView fragmentContainer,
      @NonNull LinearLayout header, @NonNull TextView mapTitle,
      @NonNull MaterialButton overlaysBtn) {
    this.rootView = rootView;
    this.changeMapBtn = changeMapBtn;
    this.content = content;
    this.displayBtn = displayBtn;
    this.fragmentContainer = fragmentContainer;
    this.header = header;
    this.mapTitle = mapTitle;
    this.overlaysBtn = overlaysBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and stays detached, so the caller
    // must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from the parent while
    // leaving the attaching to the addView call below.
    View root = inflater.inflate(R.layout.fragment_map_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapDisplayBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // Lookups run in field order, and the first null one breaks out with id still set to it. For
    // example, if both display_btn and header are missing, the block stops at display_btn and the
    // message names only display_btn.
    missingId: {
      id = R.id.change_map_btn;
      MaterialButton changeMapBtn = ViewBindings.findChildViewById(rootView, id);
      if (changeMapBtn == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.display_btn;
      MaterialButton displayBtn = ViewBindings.findChildViewById(rootView, id);
      if (displayBtn == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.map_title;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      id = R.id.overlays_btn;
      MaterialButton overlaysBtn = ViewBindings.findChildViewById(rootView, id);
      if (overlaysBtn == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException even after
      // every child was found.
      return new FragmentMapDisplayBinding((RelativeLayout) rootView, changeMapBtn, content,
          displayBtn, fragmentContainer, header, mapTitle, overlaysBtn);
    }
    // The numeric id is turned into its full package:id/entry name so the exception text
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
