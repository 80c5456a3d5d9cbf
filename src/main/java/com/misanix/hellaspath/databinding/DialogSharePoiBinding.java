/*
 * Binds dialog_share_poi to a holder made of a LinearLayout root and two LinearLayout children,
 * shareFile and shareText. inflate creates the tree, and bind finds share_file and then share_text
 * by id. bind throws a NullPointerException naming the first absent one, so both fields are
 * non-null on any returned binding.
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

public final class DialogSharePoiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout shareFile;

  @NonNull
  public final LinearLayout shareText;

  private DialogSharePoiBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout shareFile,
      @NonNull LinearLayout shareText) {
    this.rootView = rootView;
    this.shareFile = shareFile;
    this.shareText = shareText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharePoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching. addView does the attaching below and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_share_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePoiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.share_file;
      LinearLayout shareFile = ViewBindings.findChildViewById(rootView, id);
      if (shareFile == null) {
        break missingId;
      }

      // This line is reached only when share_file was found. If share_text is missing, id now
      // holds R.id.share_text and the message names it.
      id = R.id.share_text;
      LinearLayout shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogSharePoiBinding((LinearLayout) rootView, shareFile, shareText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
