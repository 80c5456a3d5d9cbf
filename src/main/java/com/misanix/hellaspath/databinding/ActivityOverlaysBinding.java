/*
 * Binds the overlays screen layout, whose root is a RelativeLayout, to typed fields for its add
 * button, message text, list and progress bar. The inflate overloads inflate the layout and end in
 * bind, which checks each id in order and throws, naming the first one absent.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;

public final class ActivityOverlaysBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addOverlayBtn;

  @NonNull
  public final TextView noDatabase;

  @NonNull
  public final RecyclerView overlaysList;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView; bind fills it by casting the root rather than searching, since the
   * search does not match the root itself.
   */
  @NonNull
  public final RelativeLayout root;

  private ActivityOverlaysBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addOverlayBtn, @NonNull TextView noDatabase,
      @NonNull RecyclerView overlaysList, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.addOverlayBtn = addOverlayBtn;
    this.noDatabase = noDatabase;
    this.overlaysList = overlaysList;
    this.progressBar = progressBar;
    this.root = root;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverlaysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOverlaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true, parent must be non-null
    // because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_overlays, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverlaysBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failed lookup's id survives the break and can be named
    // below.
    int id;
    missingId: {
      id = R.id.add_overlay_btn;
      FloatingActionButton addOverlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (addOverlayBtn == null) {
        break missingId;
      }

      id = R.id.no_database;
      TextView noDatabase = ViewBindings.findChildViewById(rootView, id);
      if (noDatabase == null) {
        break missingId;
      }

      id = R.id.overlays_list;
      RecyclerView overlaysList = ViewBindings.findChildViewById(rootView, id);
      if (overlaysList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout; this runs only after all
      // four lookups have succeeded.
      RelativeLayout root = (RelativeLayout) rootView;

      return new ActivityOverlaysBinding((RelativeLayout) rootView, addOverlayBtn, noDatabase,
          overlaysList, progressBar, root);
    }
    // For example, with no no_database view present, the message ends in id/no_database.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
