/*
 * Binds the download-maps layout to typed fields: inflate builds the view tree, then bind looks up
 * each required child by id and throws an exception naming the first one it cannot find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

/**
 * View binding for activity_download_maps: the list of maps to download, the message shown in its
 * place without a connection, and a toolbar under a RelativeLayout root.
 */
public final class ActivityDownloadMapsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView downloadMapList;

  @NonNull
  public final TextView downloadMapMsg;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDownloadMapsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView downloadMapList, @NonNull TextView downloadMapMsg,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.downloadMapList = downloadMapList;
    this.downloadMapMsg = downloadMapMsg;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the layout root comes back rather than the parent; attaching
    // is done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_download_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadMapsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // A failed lookup breaks out past the constructor to the throw, with id still holding the id
    // it searched for; if the toolbar is absent, id is R.id.toolbar.
    missingId: {
      id = R.id.download_map_list;
      RecyclerView downloadMapList = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapList == null) {
        break missingId;
      }

      id = R.id.download_map_msg;
      TextView downloadMapMsg = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapMsg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivityDownloadMapsBinding((RelativeLayout) rootView, downloadMapList,
          downloadMapMsg, toolbar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
