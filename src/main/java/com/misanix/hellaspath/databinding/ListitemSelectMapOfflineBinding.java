/*
 * Binds an offline-map row under a LinearLayout root. The row holds title and subtitle texts,
 * three AppCompatImageView buttons (delete, update and stop download) and a progress group. The
 * progress group is a container LinearLayout, a ProgressBar and a message text. inflate builds
 * listitem_select_map_offline and passes its root to bind, which resolves the eight children in
 * order. bind returns a holder only when every one of them is present. rootView is the root that
 * was passed in, while progressBarContainer is a separate LinearLayout found by id beneath it.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class ListitemSelectMapOfflineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView mapDeleteBtn;

  @NonNull
  public final TextView mapSubtitle;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final AppCompatImageView mapUpdateBtn;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A LinearLayout child distinct from rootView. It is located by the progress_bar_container id,
   * not by its position, so it may sit at any depth below the root.
   */
  @NonNull
  public final LinearLayout progressBarContainer;

  @NonNull
  public final TextView progressMsg;

  /**
   * Typed AppCompatImageView, like mapDeleteBtn and mapUpdateBtn. bind's cast fails if the view
   * inflated for stop_download_btn is not an AppCompatImageView.
   */
  @NonNull
  public final AppCompatImageView stopDownloadBtn;

  private ListitemSelectMapOfflineBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView mapDeleteBtn, @NonNull TextView mapSubtitle,
      @NonNull TextView mapTitle, @NonNull AppCompatImageView mapUpdateBtn,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout progressBarContainer,
      @NonNull TextView progressMsg, @NonNull AppCompatImageView stopDownloadBtn) {
    this.rootView = rootView;
    this.mapDeleteBtn = mapDeleteBtn;
    this.mapSubtitle = mapSubtitle;
    this.mapTitle = mapTitle;
    this.mapUpdateBtn = mapUpdateBtn;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.progressMsg = progressMsg;
    this.stopDownloadBtn = stopDownloadBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectMapOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMapOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_select_map_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMapOfflineBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // There are eight lookups, and each one overwrites id before it runs, so after a break id
    // still holds the one that failed. For example, a layout without progress_msg passes the first
    // six lookups and then throws naming progress_msg.
    missingId: {
      id = R.id.map_delete_btn;
      AppCompatImageView mapDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (mapDeleteBtn == null) {
        break missingId;
      }

      id = R.id.map_subtitle;
      TextView mapSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapSubtitle == null) {
        break missingId;
      }

      id = R.id.map_title;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      id = R.id.map_update_btn;
      AppCompatImageView mapUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (mapUpdateBtn == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      LinearLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.progress_msg;
      TextView progressMsg = ViewBindings.findChildViewById(rootView, id);
      if (progressMsg == null) {
        break missingId;
      }

      id = R.id.stop_download_btn;
      AppCompatImageView stopDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopDownloadBtn == null) {
        break missingId;
      }

      // The argument order must match the private constructor's parameter list. Several parameters
      // share a type, so a swapped pair would compile and bind the wrong view to a field.
      return new ListitemSelectMapOfflineBinding((LinearLayout) rootView, mapDeleteBtn, mapSubtitle,
          mapTitle, mapUpdateBtn, progressBar, progressBarContainer, progressMsg, stopDownloadBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
