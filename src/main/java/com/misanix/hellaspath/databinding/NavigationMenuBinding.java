/*
 * Binds the navigation menu layout, whose LinearLayout root holds a profile area, update banners,
 * a broadcasting indicator, a login button and a set of LinearLayout navigation entries. inflate
 * creates the tree and passes it to bind, which resolves eighteen child views one by one by ID and
 * exposes the root itself as menuFrame. Each lookup reuses the single id variable, so the first
 * absent view stops the block and its resource name goes into a NullPointerException. No binding
 * is built unless every view is present, so all public fields of an instance are non-null.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class NavigationMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView about;

  @NonNull
  public final TextView assetUpdatesBanner;

  @NonNull
  public final AppCompatImageView broadcastingIndicator;

  @NonNull
  public final AppCompatImageView edit;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final TextView mapUpdatesBanner;

  /**
   * menuFrame refers to the same object as the root view returned by getRoot, not to a separate
   * child.
   */
  @NonNull
  public final LinearLayout menuFrame;

  @NonNull
  public final LinearLayout navCatalog;

  @NonNull
  public final LinearLayout navCompass;

  @NonNull
  public final LinearLayout navDownloads;

  @NonNull
  public final LinearLayout navMaps;

  @NonNull
  public final LinearLayout navPreferences;

  @NonNull
  public final LinearLayout navRoutes;

  @NonNull
  public final LinearLayout navShareLoc;

  @NonNull
  public final AppCompatImageView profileImg;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final ImageView qrIcon;

  @NonNull
  public final TextView userEmail;

  @NonNull
  public final TextView userName;

  /**
   * The constructor is private, so instances come only from bind after every view has been found.
   */
  private NavigationMenuBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView about,
      @NonNull TextView assetUpdatesBanner, @NonNull AppCompatImageView broadcastingIndicator,
      @NonNull AppCompatImageView edit, @NonNull MaterialButton loginBtn,
      @NonNull TextView mapUpdatesBanner, @NonNull LinearLayout menuFrame,
      @NonNull LinearLayout navCatalog, @NonNull LinearLayout navCompass,
      @NonNull LinearLayout navDownloads, @NonNull LinearLayout navMaps,
      @NonNull LinearLayout navPreferences, @NonNull LinearLayout navRoutes,
      @NonNull LinearLayout navShareLoc, @NonNull AppCompatImageView profileImg,
      @NonNull LinearLayout profileLayout, @NonNull ImageView qrIcon, @NonNull TextView userEmail,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.about = about;
    this.assetUpdatesBanner = assetUpdatesBanner;
    this.broadcastingIndicator = broadcastingIndicator;
    this.edit = edit;
    this.loginBtn = loginBtn;
    this.mapUpdatesBanner = mapUpdatesBanner;
    this.menuFrame = menuFrame;
    this.navCatalog = navCatalog;
    this.navCompass = navCompass;
    this.navDownloads = navDownloads;
    this.navMaps = navMaps;
    this.navPreferences = navPreferences;
    this.navRoutes = navRoutes;
    this.navShareLoc = navShareLoc;
    this.profileImg = profileImg;
    this.profileLayout = profileLayout;
    this.qrIcon = qrIcon;
    this.userEmail = userEmail;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here; the root is added to it below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.navigation_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the fixed order below, the same order in which the views are passed to the
      // constructor.
      id = R.id.about;
      AppCompatImageView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.asset_updates_banner;
      TextView assetUpdatesBanner = ViewBindings.findChildViewById(rootView, id);
      if (assetUpdatesBanner == null) {
        break missingId;
      }

      id = R.id.broadcasting_indicator;
      AppCompatImageView broadcastingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (broadcastingIndicator == null) {
        break missingId;
      }

      id = R.id.edit;
      AppCompatImageView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.login_btn;
      // The generic lookup takes its type from the variable, so a view with this ID whose class is
      // not a MaterialButton fails with ClassCastException rather than returning null.
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.map_updates_banner;
      TextView mapUpdatesBanner = ViewBindings.findChildViewById(rootView, id);
      if (mapUpdatesBanner == null) {
        break missingId;
      }

      // menuFrame is not looked up: the root is cast directly, since
      // ViewBindings.findChildViewById searches the root's children and below, never the root
      // itself. This step leaves id unchanged, and a root that is not a LinearLayout throws
      // ClassCastException here before any remaining lookup.
      LinearLayout menuFrame = (LinearLayout) rootView;

      // The seven nav entries are all LinearLayout rows; each missing one breaks out with its own
      // ID, for example nav_maps when navCatalog, navCompass and navDownloads were all found.
      id = R.id.nav_catalog;
      LinearLayout navCatalog = ViewBindings.findChildViewById(rootView, id);
      if (navCatalog == null) {
        break missingId;
      }

      id = R.id.nav_compass;
      LinearLayout navCompass = ViewBindings.findChildViewById(rootView, id);
      if (navCompass == null) {
        break missingId;
      }

      id = R.id.nav_downloads;
      LinearLayout navDownloads = ViewBindings.findChildViewById(rootView, id);
      if (navDownloads == null) {
        break missingId;
      }

      id = R.id.nav_maps;
      LinearLayout navMaps = ViewBindings.findChildViewById(rootView, id);
      if (navMaps == null) {
        break missingId;
      }

      id = R.id.nav_preferences;
      LinearLayout navPreferences = ViewBindings.findChildViewById(rootView, id);
      if (navPreferences == null) {
        break missingId;
      }

      id = R.id.nav_routes;
      LinearLayout navRoutes = ViewBindings.findChildViewById(rootView, id);
      if (navRoutes == null) {
        break missingId;
      }

      id = R.id.nav_share_loc;
      LinearLayout navShareLoc = ViewBindings.findChildViewById(rootView, id);
      if (navShareLoc == null) {
        break missingId;
      }

      // profileImg is looked up as an AppCompatImageView while qrIcon below is a plain ImageView;
      // each view in the layout must be of the declared class or a subclass of it.
      id = R.id.profile_img;
      AppCompatImageView profileImg = ViewBindings.findChildViewById(rootView, id);
      if (profileImg == null) {
        break missingId;
      }

      id = R.id.profile_layout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      ImageView qrIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.user_email;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; rootView is cast again for the root
      // field and passed alongside menuFrame, so both hold the same view.
      return new NavigationMenuBinding((LinearLayout) rootView, about, assetUpdatesBanner,
          broadcastingIndicator, edit, loginBtn, mapUpdatesBanner, menuFrame, navCatalog,
          navCompass, navDownloads, navMaps, navPreferences, navRoutes, navShareLoc, profileImg,
          profileLayout, qrIcon, userEmail, userName);
    }
    // id holds the last ID assigned before the break, so the message names exactly the missing
    // view; getResourceName gives its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
