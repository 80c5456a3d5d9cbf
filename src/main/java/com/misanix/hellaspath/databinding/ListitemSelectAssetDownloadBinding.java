/*
 * Binds an asset-download row made of an icon, a title and a progress bar inside a LinearLayout
 * root. inflate creates the listitem_select_asset_download layout and delegates to bind. bind
 * resolves the three children and wraps them together with the root. Callers then reach the views
 * through the public fields instead of repeating findViewById calls.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectAssetDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView assetIcon;

  @NonNull
  public final TextView assetTitle;

  /**
   * Typed ProgressBar. This class only hands out the reference and sets none of its range or value
   * itself.
   */
  @NonNull
  public final ProgressBar downloadProgress;

  private ListitemSelectAssetDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView assetIcon, @NonNull TextView assetTitle,
      @NonNull ProgressBar downloadProgress) {
    this.rootView = rootView;
    this.assetIcon = assetIcon;
    this.assetTitle = assetTitle;
    this.downloadProgress = downloadProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectAssetDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectAssetDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToParent false lets the root's XML layout params be
    // resolved against the parent's type. The inflater still returns the row root itself.
    View root = inflater.inflate(R.layout.listitem_select_asset_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectAssetDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.asset_icon;
      ImageView assetIcon = ViewBindings.findChildViewById(rootView, id);
      if (assetIcon == null) {
        break missingId;
      }

      id = R.id.asset_title;
      TextView assetTitle = ViewBindings.findChildViewById(rootView, id);
      if (assetTitle == null) {
        break missingId;
      }

      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Binding any other kind of root
      // fails here with ClassCastException, after all three children were already found.
      return new ListitemSelectAssetDownloadBinding((LinearLayout) rootView, assetIcon, assetTitle,
          downloadProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
