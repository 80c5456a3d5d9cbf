/*
 * Binds the nine required views of the view_poi_info layout to final fields: a description and
 * value texts, two table rows, an AudioPlayBackView with its delete icon, and a photos preview
 * button. inflate places the layout's views inside the given parent and binds that parent, so the
 * parent also serves as the root returned by getRoot. bind checks ids one at a time in a fixed
 * order. The first id that yields no view ends the search, so later ids are never looked up. The
 * private constructor is reached only once all nine lookups have succeeded.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioPlayBackView;

public final class ViewPoiInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView poiDesc;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final TableRow poiDetailsAudio;

  @NonNull
  public final AppCompatImageView poiDetailsAudioDelete;

  @NonNull
  public final AudioPlayBackView poiDetailsAudioPlay;

  @NonNull
  public final TextView poiDetailsFolderValue;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final TableRow poiDetailsPhotos;

  @NonNull
  public final MaterialButton poiDetailsPhotosPreview;

  private ViewPoiInfoBinding(@NonNull View rootView, @NonNull TextView poiDesc,
      @NonNull TextView poiDetailsAltitudeValue, @NonNull TableRow poiDetailsAudio,
      @NonNull AppCompatImageView poiDetailsAudioDelete,
      @NonNull AudioPlayBackView poiDetailsAudioPlay, @NonNull TextView poiDetailsFolderValue,
      @NonNull TextView poiDetailsLocationValue, @NonNull TableRow poiDetailsPhotos,
      @NonNull MaterialButton poiDetailsPhotosPreview) {
    this.rootView = rootView;
    this.poiDesc = poiDesc;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsAudio = poiDetailsAudio;
    this.poiDetailsAudioDelete = poiDetailsAudioDelete;
    this.poiDetailsAudioPlay = poiDetailsAudioPlay;
    this.poiDetailsFolderValue = poiDetailsFolderValue;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsPhotos = poiDetailsPhotos;
    this.poiDetailsPhotosPreview = poiDetailsPhotosPreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPoiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This explicit check is needed because @NonNull is only an annotation. A null parent fails
    // here with the message "parent" rather than somewhere inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Given a parent and no attach flag, the inflater attaches the new views to parent. The
    // binding therefore wraps the existing parent view instead of a fresh root.
    inflater.inflate(R.layout.view_poi_info, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPoiInfoBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it names exactly the view that was
    // missing. For example, if poi_desc exists but poi_details_altitude_value does not, id equals
    // poi_details_altitude_value when the block is left.
    int id;
    missingId: {
      id = R.id.poi_desc;
      TextView poiDesc = ViewBindings.findChildViewById(rootView, id);
      if (poiDesc == null) {
        break missingId;
      }

      id = R.id.poi_details_altitude_value;
      TextView poiDetailsAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAltitudeValue == null) {
        break missingId;
      }

      id = R.id.poi_details_audio;
      TableRow poiDetailsAudio = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudio == null) {
        break missingId;
      }

      id = R.id.poi_details_audio_delete;
      AppCompatImageView poiDetailsAudioDelete = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudioDelete == null) {
        break missingId;
      }

      id = R.id.poi_details_audio_play;
      // The found view is cast to AudioPlayBackView. If the layout puts a view of a different
      // class under this id, the assignment throws ClassCastException.
      AudioPlayBackView poiDetailsAudioPlay = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAudioPlay == null) {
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

      id = R.id.poi_details_photos;
      TableRow poiDetailsPhotos = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPhotos == null) {
        break missingId;
      }

      id = R.id.poi_details_photos_preview;
      MaterialButton poiDetailsPhotosPreview = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPhotosPreview == null) {
        break missingId;
      }

      // All nine references are known to be non-null at this point, which is what allows every
      // field to be declared @NonNull.
      return new ViewPoiInfoBinding(rootView, poiDesc, poiDetailsAltitudeValue, poiDetailsAudio,
          poiDetailsAudioDelete, poiDetailsAudioPlay, poiDetailsFolderValue,
          poiDetailsLocationValue, poiDetailsPhotos, poiDetailsPhotosPreview);
    }
    // Reached only through a break. The message carries the full resource name, for example
    // "com.misanix.hellaspath:id/poi_desc".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
