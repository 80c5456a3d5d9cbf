/*
 * Wraps the view_waypoint_info layout, whose root is a LinearLayout, together with fifteen of its
 * views: value and text views, the audio, date, description, folder and photo containers, an
 * AudioPlayBackView and two image views. Unlike the bindings that attach into a parent, inflate
 * creates a standalone root, optionally adds it to a parent, and binds that root. bind uses the
 * root itself as mapPoiInfo and looks up the other fourteen ids in a fixed order, stopping at the
 * first one that is absent. As a result, the root field and mapPoiInfo refer to the same
 * LinearLayout.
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

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioPlayBackView;

public final class ViewWaypointInfoBinding implements ViewBinding {
  /**
   * The root is typed as LinearLayout so getRoot can return it without a cast; bind casts the
   * incoming view once, when calling the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView coordinatesBtn;

  /**
   * This is not a child view. It is the same object as the root, obtained in bind by casting
   * rootView.
   */
  @NonNull
  public final LinearLayout mapPoiInfo;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final AppCompatImageView poiDetailsAudioDelete;

  @NonNull
  public final LinearLayout poiDetailsAudioLayout;

  @NonNull
  public final AudioPlayBackView poiDetailsAudioPlay;

  @NonNull
  public final TextView poiDetailsDate;

  @NonNull
  public final LinearLayout poiDetailsDateLayout;

  @NonNull
  public final TextView poiDetailsDescription;

  @NonNull
  public final LinearLayout poiDetailsDescriptionLayout;

  @NonNull
  public final LinearLayout poiDetailsFolderLayout;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final LinearLayout poiDetailsPhotosLayout;

  @NonNull
  public final LinearLayout poiDetailsPhotosRow;

  @NonNull
  public final TextView poiDetailsTrackValue;

  private ViewWaypointInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView coordinatesBtn, @NonNull LinearLayout mapPoiInfo,
      @NonNull TextView poiDetailsAltitudeValue, @NonNull AppCompatImageView poiDetailsAudioDelete,
      @NonNull LinearLayout poiDetailsAudioLayout, @NonNull AudioPlayBackView poiDetailsAudioPlay,
      @NonNull TextView poiDetailsDate, @NonNull LinearLayout poiDetailsDateLayout,
      @NonNull TextView poiDetailsDescription,
      @NonNull LinearLayout poiDetailsDescriptionLayout,
      @NonNull LinearLayout poiDetailsFolderLayout, @NonNull TextView poiDetailsLocationValue,
      @NonNull LinearLayout poiDetailsPhotosLayout, @NonNull LinearLayout poiDetailsPhotosRow,
      @NonNull TextView poiDetailsTrackValue) {
    this.rootView = rootView;
    this.coordinatesBtn = coordinatesBtn;
    this.mapPoiInfo = mapPoiInfo;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsAudioDelete = poiDetailsAudioDelete;
    this.poiDetailsAudioLayout = poiDetailsAudioLayout;
    this.poiDetailsAudioPlay = poiDetailsAudioPlay;
    this.poiDetailsDate = poiDetailsDate;
    this.poiDetailsDateLayout = poiDetailsDateLayout;
    this.poiDetailsDescription = poiDetailsDescription;
    this.poiDetailsDescriptionLayout = poiDetailsDescriptionLayout;
    this.poiDetailsFolderLayout = poiDetailsFolderLayout;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsPhotosLayout = poiDetailsPhotosLayout;
    this.poiDetailsPhotosRow = poiDetailsPhotosRow;
    this.poiDetailsTrackValue = poiDetailsTrackValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWaypointInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not turned into LayoutParams. The caller must add the returned root
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWaypointInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root, and parent, if
    // given, only supplies layout params. Attaching is done by hand below, which keeps root
    // pointing at the new LinearLayout rather than at parent.
    View root = inflater.inflate(R.layout.view_waypoint_info, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWaypointInfoBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. For example, if coordinates_btn is found but
    // poi_details_altitude_value is not, the block exits with id equal to
    // poi_details_altitude_value, and none of the later ids are tried.
    int id;
    missingId: {
      id = R.id.coordinates_btn;
      AppCompatImageView coordinatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesBtn == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      // The same view is cast again when the constructor is called below.
      LinearLayout mapPoiInfo = (LinearLayout) rootView;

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

      id = R.id.poi_details_date;
      TextView poiDetailsDate = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDate == null) {
        break missingId;
      }

      id = R.id.poi_details_date_layout;
      LinearLayout poiDetailsDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsDateLayout == null) {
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

      id = R.id.poi_details_track_value;
      TextView poiDetailsTrackValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsTrackValue == null) {
        break missingId;
      }

      // All fourteen lookups succeeded. The root is passed twice: once as rootView and once as
      // mapPoiInfo.
      return new ViewWaypointInfoBinding((LinearLayout) rootView, coordinatesBtn, mapPoiInfo,
          poiDetailsAltitudeValue, poiDetailsAudioDelete, poiDetailsAudioLayout, poiDetailsAudioPlay,
          poiDetailsDate, poiDetailsDateLayout, poiDetailsDescription, poiDetailsDescriptionLayout,
          poiDetailsFolderLayout, poiDetailsLocationValue, poiDetailsPhotosLayout, poiDetailsPhotosRow,
          poiDetailsTrackValue);
    }
    // Reached only through a break. The message gives the full name, for example
    // "com.misanix.hellaspath:id/poi_details_track_value".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
