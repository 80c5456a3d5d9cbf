/*
 * Binds the fragment_photo_browser layout, whose root is a RelativeLayout, to typed fields. Ten
 * child views are found by id, and one more field, root, is the root view itself. inflate builds
 * the tree and hands it to bind, which checks each lookup before calling the private constructor.
 * The first missing id ends binding with a NullPointerException naming it. getRoot() and the
 * public root field return the same object.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.misanix.hellaspath.R;

import me.relex.circleindicator.CircleIndicator;

public final class FragmentPhotoBrowserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageButton captionButton;

  @NonNull
  public final CircleIndicator circle;

  @NonNull
  public final LinearLayout decor;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final TextView msg;

  /**
   * Not looked up by id: bind fills it with rootView cast to RelativeLayout, so it is the same
   * view that getRoot returns.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The parameter order follows the field order and the argument order in bind. The rootView and
   * root parameters both receive the same object.
   */
  private FragmentPhotoBrowserBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView caption,
      @NonNull ImageButton captionButton, @NonNull CircleIndicator circle,
      @NonNull LinearLayout decor, @NonNull ImageButton deleteButton, @NonNull TextView msg,
      @NonNull RelativeLayout root, @NonNull ImageButton shareButton,
      @NonNull RelativeLayout toolbar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.caption = caption;
    this.captionButton = captionButton;
    this.circle = circle;
    this.decor = decor;
    this.deleteButton = deleteButton;
    this.msg = msg;
    this.root = root;
    this.shareButton = shareButton;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that addView below can do the attaching only on request. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_photo_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoBrowserBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw after this block, with id holding the id that failed.
    // For example, if caption_button is absent, id is R.id.caption_button and the message names
    // it.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.caption_button;
      ImageButton captionButton = ViewBindings.findChildViewById(rootView, id);
      if (captionButton == null) {
        break missingId;
      }

      id = R.id.circle;
      CircleIndicator circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.decor;
      LinearLayout decor = ViewBindings.findChildViewById(rootView, id);
      if (decor == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      // This cast runs between the msg and share_button lookups. So a root that is not a
      // RelativeLayout throws ClassCastException here, before share_button, toolbar or view_pager
      // are checked, instead of reporting any of them as missing.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The generic result is cast to RelativeLayout on assignment, so a view with this id of an
      // unrelated type throws ClassCastException rather than the missing-view
      // NullPointerException.
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast again here. Both casts give the same object, which fills both rootView
      // and root.
      return new FragmentPhotoBrowserBinding((RelativeLayout) rootView, backButton, caption,
          captionButton, circle, decor, deleteButton, msg, root, shareButton, toolbar, viewPager);
    }
    // On a miss, id still holds the failed id, and getResourceName expands it to
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
