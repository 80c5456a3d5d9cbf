/*
 * Binds the activity_download_assets layout, with a RelativeLayout root, a ListView of assets, a
 * no-updates message, a toolbar and an update-all button. inflate creates the tree and hands its
 * root to bind. bind looks up four children by id and takes the parent field from the root itself.
 * A missing child ends the labeled block and throws with that id's resource name, and otherwise a
 * binding is built whose public fields are all non-null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ActivityDownloadAssetsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView downloadAssetsList;

  @NonNull
  public final TextView noUpdatesMsg;

  /**
   * The same object as rootView, exposed under its own field name, so parent and getRoot() return
   * one view.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialButton updateAllBtn;

  private ActivityDownloadAssetsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView downloadAssetsList, @NonNull TextView noUpdatesMsg,
      @NonNull RelativeLayout parent, @NonNull Toolbar toolbar,
      @NonNull MaterialButton updateAllBtn) {
    this.rootView = rootView;
    this.downloadAssetsList = downloadAssetsList;
    this.noUpdatesMsg = noUpdatesMsg;
    this.parent = parent;
    this.toolbar = toolbar;
    this.updateAllBtn = updateAllBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadAssetsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadAssetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, and a true attachToParent is handled by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_download_assets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadAssetsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // id holds the last id searched, so after a break it names the missing view.
    missingId: {
      id = R.id.download_assets_list;
      ListView downloadAssetsList = ViewBindings.findChildViewById(rootView, id);
      if (downloadAssetsList == null) {
        break missingId;
      }

      id = R.id.no_updates_msg;
      TextView noUpdatesMsg = ViewBindings.findChildViewById(rootView, id);
      if (noUpdatesMsg == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants and would not match the root. So
      // parent is taken by casting the root, not by a lookup, and it can never be reported
      // missing.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.update_all_btn;
      MaterialButton updateAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateAllBtn == null) {
        break missingId;
      }

      // The root is cast twice, once for parent and once for rootView, both giving the same
      // RelativeLayout instance.
      return new ActivityDownloadAssetsBinding((RelativeLayout) rootView, downloadAssetsList,
          noUpdatesMsg, parent, toolbar, updateAllBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
