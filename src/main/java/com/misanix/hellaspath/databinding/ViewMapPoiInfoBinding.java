/*
 * Gives typed, final references to the five child views of the view_map_poi_info layout, so
 * callers need not look up ids again. inflate adds the layout's views directly into a
 * caller-supplied parent and then hands that parent to bind, so the parent becomes the binding's
 * root. bind looks up each required id in a fixed order. It either builds the binding from all
 * five views or throws, naming the first id it could not find.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public final class ViewMapPoiInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView poiDetailsAltitudeValue;

  @NonNull
  public final TextView poiDetailsLocationValue;

  @NonNull
  public final TextView poiDetailsMunicipality;

  @NonNull
  public final TextView poiDetailsPrefecture;

  @NonNull
  public final MaterialButton poiLinkButton;

  private ViewMapPoiInfoBinding(@NonNull View rootView,
      @NonNull TextView poiDetailsAltitudeValue, @NonNull TextView poiDetailsLocationValue,
      @NonNull TextView poiDetailsMunicipality, @NonNull TextView poiDetailsPrefecture,
      @NonNull MaterialButton poiLinkButton) {
    // Only bind calls this private constructor, and only after checking each view is non-null, so
    // every public field stays non-null for the binding's lifetime.
    this.rootView = rootView;
    this.poiDetailsAltitudeValue = poiDetailsAltitudeValue;
    this.poiDetailsLocationValue = poiDetailsLocationValue;
    this.poiDetailsMunicipality = poiDetailsMunicipality;
    this.poiDetailsPrefecture = poiDetailsPrefecture;
    this.poiLinkButton = poiLinkButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapPoiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation and is not enforced at runtime; this check turns a null
    // parent into a NullPointerException with the message "parent" before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the inflated views to parent. That
    // is why parent, not a new view, is passed to bind and later returned by getRoot.
    inflater.inflate(R.layout.view_map_poi_info, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMapPoiInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.poi_details_altitude_value;
      // The generic result is cast to the declared type. If a view of another class has this id,
      // the assignment throws ClassCastException instead of yielding null.
      TextView poiDetailsAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsAltitudeValue == null) {
        break missingId;
      }

      id = R.id.poi_details_location_value;
      TextView poiDetailsLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsLocationValue == null) {
        break missingId;
      }

      id = R.id.poi_details_municipality;
      TextView poiDetailsMunicipality = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsMunicipality == null) {
        break missingId;
      }

      id = R.id.poi_details_prefecture;
      TextView poiDetailsPrefecture = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsPrefecture == null) {
        break missingId;
      }

      id = R.id.poi_link_button;
      MaterialButton poiLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (poiLinkButton == null) {
        break missingId;
      }

      return new ViewMapPoiInfoBinding(rootView, poiDetailsAltitudeValue, poiDetailsLocationValue,
          poiDetailsMunicipality, poiDetailsPrefecture, poiLinkButton);
    }
    // Reached only through a break. The full resource name is reported, for example
    // "com.misanix.hellaspath:id/poi_link_button".
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any of the five ids therefore fails at bind time, before any field could
    // be read as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
