/*
 * Binds the fragment_select_map layout's back button and map list to typed fields under a
 * LinearLayout root. inflate creates the hierarchy and passes its root to bind. bind resolves
 * back_btn and then map_list, and returns a binding only if both exist, otherwise it throws naming
 * the first missing id.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentSelectMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed AppCompatImageView here, whereas the search results layout types its back_btn as an
   * image button. The type follows each layout, not the shared id name.
   */
  @NonNull
  public final AppCompatImageView backBtn;

  @NonNull
  public final RecyclerView mapList;

  private FragmentSelectMapBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backBtn, @NonNull RecyclerView mapList) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.mapList = mapList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectMapBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and its layout_ attributes have no container
    // to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attaching is not requested here. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_select_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectMapBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A null lookup breaks out of this block to the throw. If back_btn is missing, map_list is
    // never looked up.
    missingId: {
      id = R.id.back_btn;
      AppCompatImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.map_list;
      RecyclerView mapList = ViewBindings.findChildViewById(rootView, id);
      if (mapList == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentSelectMapBinding((LinearLayout) rootView, backBtn, mapList);
    }
    // Reached only via a break, so id names the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
