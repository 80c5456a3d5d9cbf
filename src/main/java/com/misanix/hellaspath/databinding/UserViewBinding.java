/*
 * Binds user_view, a LinearLayout showing a user's icon, name and details together with a
 * stop-following button. Either inflate overload ends in bind, which looks up four children by ID
 * in order and returns a binding only when all are present; otherwise it throws naming the first
 * missing ID. Callers then set contents and click handling through the public fields.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.UserInfoView;

public final class UserViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton stopFollowingBtn;

  @NonNull
  public final AppCompatImageView userIcon;

  /**
   * UserInfoView is an app-specific view; the layout must declare that type under user_info or
   * bind throws ClassCastException.
   */
  @NonNull
  public final UserInfoView userInfo;

  @NonNull
  public final TextView userName;

  private UserViewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton stopFollowingBtn, @NonNull AppCompatImageView userIcon,
      @NonNull UserInfoView userInfo, @NonNull TextView userName) {
    this.rootView = rootView;
    this.stopFollowingBtn = stopFollowingBtn;
    this.userIcon = userIcon;
    this.userInfo = userInfo;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation; attached below only when requested, and a true flag with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.user_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserViewBinding bind(@NonNull View rootView) {
    int id;
    // The button is looked up first, then icon, info and name; the first missing one stops the
    // search and is the one reported.
    missingId: {
      id = R.id.stop_following_btn;
      MaterialButton stopFollowingBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopFollowingBtn == null) {
        break missingId;
      }

      id = R.id.user_icon;
      AppCompatImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.user_info;
      UserInfoView userInfo = ViewBindings.findChildViewById(rootView, id);
      if (userInfo == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found, so a wrong root
      // type throws ClassCastException here.
      return new UserViewBinding((LinearLayout) rootView, stopFollowingBtn, userIcon, userInfo,
          userName);
    }
    // id still holds the ID whose lookup returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
