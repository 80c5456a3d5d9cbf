/*
 * Binds updates_dialog, a LinearLayout dialog body with a progress bar, a message TextView and two
 * LinearLayout frames, each paired with its own ListView for assets and for maps. Either inflate
 * overload builds the tree and passes it to bind. bind searches six IDs in a fixed order and
 * returns a binding only if every one is found; otherwise it throws naming the first missing ID.
 * The frames and lists are separate fields, so callers can show or hide a frame independently of
 * filling its list.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class UpdatesDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the assets list's frame; it is bound on its own so visibility can change on the frame
   * while updateAssetsList keeps its contents.
   */
  @NonNull
  public final LinearLayout assetsFrame;

  @NonNull
  public final LinearLayout mapsFrame;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Distinct from updateMapsList; each list needs its own ID in the layout or bind throws.
   */
  @NonNull
  public final ListView updateAssetsList;

  @NonNull
  public final ListView updateMapsList;

  @NonNull
  public final TextView updatesMsg;

  private UpdatesDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout assetsFrame, @NonNull LinearLayout mapsFrame,
      @NonNull ProgressBar progressBar, @NonNull ListView updateAssetsList,
      @NonNull ListView updateMapsList, @NonNull TextView updatesMsg) {
    this.rootView = rootView;
    this.assetsFrame = assetsFrame;
    this.mapsFrame = mapsFrame;
    this.progressBar = progressBar;
    this.updateAssetsList = updateAssetsList;
    this.updateMapsList = updateMapsList;
    this.updatesMsg = updatesMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdatesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdatesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; added to the parent only when asked, and a true flag with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.updates_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatesDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so a break leaves it naming the failed view; frames are checked
    // before the progress bar, then the two lists and the message.
    missingId: {
      id = R.id.assets_frame;
      LinearLayout assetsFrame = ViewBindings.findChildViewById(rootView, id);
      if (assetsFrame == null) {
        break missingId;
      }

      id = R.id.maps_frame;
      LinearLayout mapsFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapsFrame == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.update_assets_list;
      ListView updateAssetsList = ViewBindings.findChildViewById(rootView, id);
      if (updateAssetsList == null) {
        break missingId;
      }

      id = R.id.update_maps_list;
      ListView updateMapsList = ViewBindings.findChildViewById(rootView, id);
      if (updateMapsList == null) {
        break missingId;
      }

      id = R.id.updates_msg;
      TextView updatesMsg = ViewBindings.findChildViewById(rootView, id);
      if (updatesMsg == null) {
        break missingId;
      }

      // The LinearLayout cast on the root runs only once all six children are found, so a wrong
      // root type throws ClassCastException here, not the missing-ID error.
      return new UpdatesDialogBinding((LinearLayout) rootView, assetsFrame, mapsFrame, progressBar,
          updateAssetsList, updateMapsList, updatesMsg);
    }
    // Converts the failed numeric ID into its resource name; for example, if update_maps_list is
    // absent, the message names it and updates_msg is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
