/*
 * Wraps the view tree of the feature_view_user_poi layout so callers reach its 27 named child
 * views through typed final fields instead of repeated id lookups. inflate builds the tree from
 * R.layout.feature_view_user_poi and passes its root to bind, while bind can also be called on a
 * tree that already exists. bind resolves every child id in a fixed order and calls the
 * constructor only once all are found, so any instance has every field filled. Beyond the
 * references captured at construction, the binding keeps no state.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioPlayBackView;

/**
 * Instances come only from bind, directly or through either inflate overload; the class is final
 * and its fields are final, so the set of views never changes after creation.
 */
public final class FeatureViewUserPoiBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout so
   * callers need no cast to use layout-specific methods.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field below is assigned once in the constructor and is non-null, because bind
   * throws before constructing if any lookup returned null.
   */
  @NonNull
  public final AppCompatImageView coordinatesBtn;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout mapPoiInfo;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final MaterialButton poiActionsBtn;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final AppCompatImageView poiDetailsAudioDelete;

  @NonNull
  public final LinearLayout poiDetailsAudioLayout;

  /**
   * Declared with the app's own AudioPlayBackView type; bind finds it the same way as the platform
   * and library widgets, so the layout must use that exact class for this id.
   */
  @NonNull
  public final AudioPlayBackView poiDetailsAudioPlay;

  @NonNull
  public final TextView poiDetailsDescription;

  @NonNull
  public final LinearLayout poiDetailsDescriptionLayout;

  @NonNull
  public final LinearLayout poiDetailsFolderLayout;

  @NonNull
  public final TextView poiDetailsFolderValue;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final LinearLayout poiDetailsPhotosLayout;

  @NonNull
  public final LinearLayout poiDetailsPhotosRow;

  @NonNull
  public final MaterialButton poiEditBtn;

  @NonNull
  public final MaterialButton poiNavigateBtn;

  @NonNull
  public final MaterialButton poiShareBtn;

  @NonNull
  public final TextView qrDistance;

  @NonNull
  public final AppCompatImageView qrIcon;

  @NonNull
  public final TextView qrSubtitle;

  @NonNull
  public final TextView qrTitle;

  /**
   * Typed as plain View, like the two dividers, so code that needs a specific widget API on it has
   * to cast first.
   */
  @NonNull
  public final View screem;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Private, so only bind can create a binding, which keeps the rule that all 28 references were
   * resolved before construction.
   */
  private FeatureViewUserPoiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView coordinatesBtn, @NonNull View divider1, @NonNull View divider2,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout mapPoiInfo,
      @NonNull LinearLayout poiActions, @NonNull MaterialButton poiActionsBtn,
      @NonNull TextView poiDetailsAltitudeValue, @NonNull AppCompatImageView poiDetailsAudioDelete,
      @NonNull LinearLayout poiDetailsAudioLayout, @NonNull AudioPlayBackView poiDetailsAudioPlay,
      @NonNull TextView poiDetailsDescription, @NonNull LinearLayout poiDetailsDescriptionLayout,
      @NonNull LinearLayout poiDetailsFolderLayout, @NonNull TextView poiDetailsFolderValue,
      @NonNull TextView poiDetailsLocationValue, @NonNull LinearLayout poiDetailsPhotosLayout,
      @NonNull LinearLayout poiDetailsPhotosRow, @NonNull MaterialButton poiEditBtn,
      @NonNull MaterialButton poiNavigateBtn, @NonNull MaterialButton poiShareBtn,
      @NonNull TextView qrDistance, @NonNull AppCompatImageView qrIcon,
      @NonNull TextView qrSubtitle, @NonNull TextView qrTitle, @NonNull View screem,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.coordinatesBtn = coordinatesBtn;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.headerLayout = headerLayout;
    this.mapPoiInfo = mapPoiInfo;
    this.poiActions = poiActions;
    this.poiActionsBtn = poiActionsBtn;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsAudioDelete = poiDetailsAudioDelete;
    this.poiDetailsAudioLayout = poiDetailsAudioLayout;
    this.poiDetailsAudioPlay = poiDetailsAudioPlay;
    this.poiDetailsDescription = poiDetailsDescription;
    this.poiDetailsDescriptionLayout = poiDetailsDescriptionLayout;
    this.poiDetailsFolderLayout = poiDetailsFolderLayout;
    this.poiDetailsFolderValue = poiDetailsFolderValue;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsPhotosLayout = poiDetailsPhotosLayout;
    this.poiDetailsPhotosRow = poiDetailsPhotosRow;
    this.poiEditBtn = poiEditBtn;
    this.poiNavigateBtn = poiNavigateBtn;
    this.poiShareBtn = poiShareBtn;
    this.qrDistance = qrDistance;
    this.qrIcon = qrIcon;
    this.qrSubtitle = qrSubtitle;
    this.qrTitle = qrTitle;
    this.screem = screem;
    this.scrollView = scrollView;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to ConstraintLayout, the type bind
   * cast the root to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams
   * until the caller adds the returned root to a container.
   */
  @NonNull
  public static FeatureViewUserPoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is still passed to the inflater with attachToRoot false so the root gets
   * LayoutParams generated by that parent; attaching is done separately because an attaching
   * inflate would return the parent, not the layout root that bind expects. When attachToParent is
   * true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static FeatureViewUserPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feature_view_user_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the 27 children below rootView and wraps them; rootView must be the ConstraintLayout
   * root of this layout, whether it came from inflate or from an existing tree.
   */
  @NonNull
  public static FeatureViewUserPoiBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id, which is reported below.
    int id;
    // Only the first missing child is reported. For example, if coordinates_btn is found but
    // divider1 is not, id still holds R.id.divider1 at the break, the remaining 25 lookups never
    // run, and the message names divider1.
    missingId: {
      id = R.id.coordinates_btn;
      // The lookup's generic result is cast to the declared local type, so a view that exists
      // under this id but has an incompatible class fails here with ClassCastException instead of
      // reaching the missing-view report.
      AppCompatImageView coordinatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesBtn == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.map_poi_info;
      LinearLayout mapPoiInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapPoiInfo == null) {
        break missingId;
      }

      id = R.id.poi_actions;
      LinearLayout poiActions = ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
        break missingId;
      }

      id = R.id.poi_actions_btn;
      MaterialButton poiActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiActionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_details_altitude_value;
      TextView poiDetailsAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAltitudeValue == null) {
        break missingId;
      }

      id = R.id.poi_details_audio_delete;
      AppCompatImageView poiDetailsAudioDelete = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudioDelete == null) {
        break missingId;
      }

      id = R.id.poi_details_audio_layout;
      LinearLayout poiDetailsAudioLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudioLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_audio_play;
      AudioPlayBackView poiDetailsAudioPlay = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudioPlay == null) {
        break missingId;
      }

      id = R.id.poi_details_description;
      TextView poiDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDescription == null) {
        break missingId;
      }

      id = R.id.poi_details_description_layout;
      LinearLayout poiDetailsDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_folder_layout;
      LinearLayout poiDetailsFolderLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsFolderLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_folder_value;
      TextView poiDetailsFolderValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsFolderValue == null) {
        break missingId;
      }

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
        break missingId;
      }

      id = R.id.poi_details_photos_layout;
      LinearLayout poiDetailsPhotosLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPhotosLayout == null) {
        break missingId;
      }

      id = R.id.poi_details_photos_row;
      LinearLayout poiDetailsPhotosRow = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPhotosRow == null) {
        break missingId;
      }

      id = R.id.poi_edit_btn;
      MaterialButton poiEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiEditBtn == null) {
        break missingId;
      }

      id = R.id.poi_navigate_btn;
      MaterialButton poiNavigateBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiNavigateBtn == null) {
        break missingId;
      }

      id = R.id.poi_share_btn;
      MaterialButton poiShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiShareBtn == null) {
        break missingId;
      }

      id = R.id.qr_distance;
      TextView qrDistance = ViewBindings.findChildViewById(rootView, id);
      if (qrDistance == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      AppCompatImageView qrIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.qr_subtitle;
      TextView qrSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (qrSubtitle == null) {
        break missingId;
      }

      id = R.id.qr_title;
      TextView qrTitle = ViewBindings.findChildViewById(rootView, id);
      if (qrTitle == null) {
        break missingId;
      }

      id = R.id.screem;
      View screem = ViewBindings.findChildViewById(rootView, id);
      if (screem == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root is cast only after every child has been found; a root that is not a
      // ConstraintLayout throws ClassCastException at this point rather than a missing-view error.
      return new FeatureViewUserPoiBinding((ConstraintLayout) rootView, coordinatesBtn, divider1,
          divider2, headerLayout, mapPoiInfo, poiActions, poiActionsBtn, poiDetailsAltitudeValue,
          poiDetailsAudioDelete, poiDetailsAudioLayout, poiDetailsAudioPlay,
          poiDetailsDescription, poiDetailsDescriptionLayout, poiDetailsFolderLayout,
          poiDetailsFolderValue, poiDetailsLocationValue, poiDetailsPhotosLayout,
          poiDetailsPhotosRow, poiEditBtn, poiNavigateBtn, poiShareBtn, qrDistance, qrIcon,
          qrSubtitle, qrTitle, screem, scrollView);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled by throwing, never by returning null, so callers of bind or
    // inflate must treat this exception as the failure case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
