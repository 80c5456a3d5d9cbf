/*
 * Binds the extra wpt context menu layout, whose LinearLayout root serves as the menu and holds
 * two action rows, one for audio and one for photo. bind looks up the two rows in that order. It
 * returns the binding when both are found, or throws a NullPointerException naming the first row
 * it cannot find.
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

public final class FragmentExtraWptContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionAddAudio;

  @NonNull
  public final LinearLayout actionAddPhoto;

  /**
   * Refers to the root view, not to a child, so contextMenu and getRoot return the same object.
   */
  @NonNull
  public final LinearLayout contextMenu;

  private FragmentExtraWptContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionAddAudio, @NonNull LinearLayout actionAddPhoto,
      @NonNull LinearLayout contextMenu) {
    this.rootView = rootView;
    this.actionAddAudio = actionAddAudio;
    this.actionAddPhoto = actionAddPhoto;
    this.contextMenu = contextMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtraWptContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExtraWptContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater use the parent's layout
    // parameters without adding the view yet.
    View root = inflater.inflate(R.layout.fragment_extra_wpt_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtraWptContextMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id.
    int id;
    missingId: {
      // If both rows are absent, the audio lookup fails first, so the message names
      // action_add_audio.
      id = R.id.action_add_audio;
      LinearLayout actionAddAudio = ViewBindings.findChildViewById(rootView, id);
      if (actionAddAudio == null) {
        break missingId;
      }

      id = R.id.action_add_photo;
      LinearLayout actionAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (actionAddPhoto == null) {
        break missingId;
      }

      // Reused from the root rather than searched for, so the menu itself can never be the
      // reported missing view.
      LinearLayout contextMenu = (LinearLayout) rootView;

      return new FragmentExtraWptContextMenuBinding((LinearLayout) rootView, actionAddAudio,
          actionAddPhoto, contextMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
