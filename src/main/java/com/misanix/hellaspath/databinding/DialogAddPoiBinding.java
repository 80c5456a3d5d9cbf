/*
 * Binds dialog_add_poi to a holder for a dialog form. The form has name and description inputs
 * with the name's wrapping layout, a folder button and label, and a location label with its icon
 * and edit button. inflate builds the tree and passes it to bind, which casts the root and then
 * resolves eight children by id in a fixed order. The first id that cannot be found aborts the
 * binding with a NullPointerException naming it, so every field of a returned binding is non-null.
 * contextMenu and getRoot() return the same view object.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public final class DialogAddPoiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself rather than a looked-up child.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextInputEditText desc;

  @NonNull
  public final AppCompatImageView folderBtn;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final TextView location;

  @NonNull
  public final AppCompatImageButton locationEditBtn;

  @NonNull
  public final AppCompatImageView locationIcon;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  private DialogAddPoiBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contextMenu,
      @NonNull TextInputEditText desc, @NonNull AppCompatImageView folderBtn,
      @NonNull TextView folderName, @NonNull TextView location,
      @NonNull AppCompatImageButton locationEditBtn, @NonNull AppCompatImageView locationIcon,
      @NonNull TextInputEditText name, @NonNull TextInputLayout nameLayout) {
    this.rootView = rootView;
    this.contextMenu = contextMenu;
    this.desc = desc;
    this.folderBtn = folderBtn;
    this.folderName = folderName;
    this.location = location;
    this.locationEditBtn = locationEditBtn;
    this.locationIcon = locationIcon;
    this.name = name;
    this.nameLayout = nameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddPoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater size the root from parent's layout params without
    // attaching. With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_add_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddPoiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is used as contextMenu directly because findChildViewById searches only below the
      // root and would not return it. This cast runs first, so a root that is not a LinearLayout
      // throws ClassCastException before any child lookup.
      LinearLayout contextMenu = (LinearLayout) rootView;

      // Lookups run in field order from desc to nameLayout, and id is set before each search. A
      // break therefore leaves id naming the first missing view: if folder_btn and name are both
      // absent, only folder_btn is reported.
      id = R.id.desc;
      TextInputEditText desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.folder_btn;
      AppCompatImageView folderBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderBtn == null) {
        break missingId;
      }

      id = R.id.folder_name;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_edit_btn;
      AppCompatImageButton locationEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationEditBtn == null) {
        break missingId;
      }

      id = R.id.location_icon;
      AppCompatImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      return new DialogAddPoiBinding((LinearLayout) rootView, contextMenu, desc, folderBtn,
          folderName, location, locationEditBtn, locationIcon, name, nameLayout);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
