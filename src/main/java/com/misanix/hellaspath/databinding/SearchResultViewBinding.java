/*
 * Holds typed references to the views of the search_result_view layout, so callers reach them
 * without repeated id lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind looks up twenty-nine child views by id, in the same order as the fields, and stops at
 * the first one that is absent. Only when every lookup succeeds does it call the private
 * constructor, so every public field is final and non-null. The root must be a LinearLayout,
 * because bind casts it, and getRoot returns that same root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.LocationInfoView;
import com.misanix.hellaspath.map.features.POIInfoView;
import com.misanix.hellaspath.map.features.WaypointInfoView;

public final class SearchResultViewBinding implements ViewBinding {
  /**
   * Holds the root that bind received, kept private and exposed only through getRoot. Its type is
   * LinearLayout because bind casts the root to that class before constructing the binding.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, this is assigned once in the constructor and is never null,
   * because bind throws rather than construct a binding with a failed lookup.
   */
  @NonNull
  public final LinearLayout addPoiBtn;

  /**
   * The declared type sets the cast Java inserts on the assignment in bind. The location_info
   * element must therefore be a LocationInfoView or a subclass, or bind throws ClassCastException
   * there.
   */
  @NonNull
  public final LocationInfoView locationInfo;

  @NonNull
  public final LinearLayout navigateBtn;

  @NonNull
  public final LinearLayout otherOptionsBtn;

  @NonNull
  public final LinearLayout poiActions;

  @NonNull
  public final LinearLayout poiEditBtn;

  @NonNull
  public final POIInfoView poiInfo;

  @NonNull
  public final LinearLayout poiInfoBtn;

  @NonNull
  public final LinearLayout poiMarkerBtn;

  @NonNull
  public final LinearLayout poiShareBtn;

  @NonNull
  public final LinearLayout searchBtn;

  @NonNull
  public final LinearLayout shareBtn;

  /**
   * This is the only field typed as an image button; the other fields ending in Btn are
   * LinearLayouts. Code that treats them alike must keep to methods available on View.
   */
  @NonNull
  public final AppCompatImageButton shareLocationBtn;

  @NonNull
  public final LinearLayout srActions;

  @NonNull
  public final TextView srDistance;

  @NonNull
  public final LinearLayout srDistanceContainer;

  @NonNull
  public final TextView srSubtitle;

  @NonNull
  public final TextView srTitle;

  @NonNull
  public final LinearLayout trackActions;

  @NonNull
  public final LinearLayout trackFollowBtn;

  @NonNull
  public final LinearLayout trackHideBtn;

  @NonNull
  public final LinearLayout trackInfoBtn;

  @NonNull
  public final LinearLayout wptActions;

  @NonNull
  public final LinearLayout wptEditBtn;

  @NonNull
  public final WaypointInfoView wptInfo;

  @NonNull
  public final LinearLayout wptInfoBtn;

  @NonNull
  public final LinearLayout wptMarkerBtn;

  @NonNull
  public final LinearLayout wptPhotoBtn;

  @NonNull
  public final LinearLayout wptShareBtn;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The parameter order matches the lookup order in bind and the argument list of its single
   * constructor call.
   */
  private SearchResultViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout addPoiBtn,
      @NonNull LocationInfoView locationInfo, @NonNull LinearLayout navigateBtn,
      @NonNull LinearLayout otherOptionsBtn, @NonNull LinearLayout poiActions,
      @NonNull LinearLayout poiEditBtn, @NonNull POIInfoView poiInfo,
      @NonNull LinearLayout poiInfoBtn, @NonNull LinearLayout poiMarkerBtn,
      @NonNull LinearLayout poiShareBtn, @NonNull LinearLayout searchBtn,
      @NonNull LinearLayout shareBtn, @NonNull AppCompatImageButton shareLocationBtn,
      @NonNull LinearLayout srActions, @NonNull TextView srDistance,
      @NonNull LinearLayout srDistanceContainer, @NonNull TextView srSubtitle,
      @NonNull TextView srTitle, @NonNull LinearLayout trackActions,
      @NonNull LinearLayout trackFollowBtn, @NonNull LinearLayout trackHideBtn,
      @NonNull LinearLayout trackInfoBtn, @NonNull LinearLayout wptActions,
      @NonNull LinearLayout wptEditBtn, @NonNull WaypointInfoView wptInfo,
      @NonNull LinearLayout wptInfoBtn, @NonNull LinearLayout wptMarkerBtn,
      @NonNull LinearLayout wptPhotoBtn, @NonNull LinearLayout wptShareBtn) {
    this.rootView = rootView;
    this.addPoiBtn = addPoiBtn;
    this.locationInfo = locationInfo;
    this.navigateBtn = navigateBtn;
    this.otherOptionsBtn = otherOptionsBtn;
    this.poiActions = poiActions;
    this.poiEditBtn = poiEditBtn;
    this.poiInfo = poiInfo;
    this.poiInfoBtn = poiInfoBtn;
    this.poiMarkerBtn = poiMarkerBtn;
    this.poiShareBtn = poiShareBtn;
    this.searchBtn = searchBtn;
    this.shareBtn = shareBtn;
    this.shareLocationBtn = shareLocationBtn;
    this.srActions = srActions;
    this.srDistance = srDistance;
    this.srDistanceContainer = srDistanceContainer;
    this.srSubtitle = srSubtitle;
    this.srTitle = srTitle;
    this.trackActions = trackActions;
    this.trackFollowBtn = trackFollowBtn;
    this.trackHideBtn = trackHideBtn;
    this.trackInfoBtn = trackInfoBtn;
    this.wptActions = wptActions;
    this.wptEditBtn = wptEditBtn;
    this.wptInfo = wptInfo;
    this.wptInfoBtn = wptInfoBtn;
    this.wptMarkerBtn = wptMarkerBtn;
    this.wptPhotoBtn = wptPhotoBtn;
    this.wptShareBtn = wptShareBtn;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers can use layout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and attachToParent false, so the root's layout_ attributes get no parent
   * LayoutParams. The caller must add getRoot() to a container itself.
   */
  @NonNull
  public static SearchResultViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so LayoutInflater returns the layout's
    // own root rather than the parent. The parent is still passed, so the root's layout_
    // attributes become LayoutParams of the parent's kind.
    View root = inflater.inflate(R.layout.search_result_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The view is added before bind runs, so a missing id still throws after the view
    // has been attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids, not only on one returned by inflate. The
   * root passed in must be a LinearLayout, or the cast at the constructor call throws
   * ClassCastException.
   */
  @NonNull
  public static SearchResultViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so when a lookup returns null and breaks out of this
    // labeled block, id still holds the id that failed. The code after the block uses it for the
    // error message. Only the first missing view in lookup order is reported. For example, if both
    // navigate_btn and wpt_info are absent, the message names navigate_btn.
    missingId: {
      id = R.id.add_poi_btn;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, so an id placed on the root element would not match here.
      LinearLayout addPoiBtn = ViewBindings.findChildViewById(rootView, id);
      if (addPoiBtn == null) {
        break missingId;
      }

      id = R.id.location_info;
      LocationInfoView locationInfo = ViewBindings.findChildViewById(rootView, id);
      if (locationInfo == null) {
        break missingId;
      }

      id = R.id.navigate_btn;
      LinearLayout navigateBtn = ViewBindings.findChildViewById(rootView, id);
      if (navigateBtn == null) {
        break missingId;
      }

      id = R.id.other_options_btn;
      LinearLayout otherOptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (otherOptionsBtn == null) {
        break missingId;
      }

      id = R.id.poi_actions;
      LinearLayout poiActions = ViewBindings.findChildViewById(rootView, id);
      if (poiActions == null) {
        break missingId;
      }

      id = R.id.poi_edit_btn;
      LinearLayout poiEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiEditBtn == null) {
        break missingId;
      }

      id = R.id.poi_info;
      // poiInfo and wptInfo are also custom view classes, so, as with locationInfo, the layout
      // elements behind poi_info and wpt_info must be of those classes, or the assignment throws
      // ClassCastException.
      POIInfoView poiInfo = ViewBindings.findChildViewById(rootView, id);
      if (poiInfo == null) {
        break missingId;
      }

      id = R.id.poi_info_btn;
      LinearLayout poiInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiInfoBtn == null) {
        break missingId;
      }

      id = R.id.poi_marker_btn;
      LinearLayout poiMarkerBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiMarkerBtn == null) {
        break missingId;
      }

      id = R.id.poi_share_btn;
      LinearLayout poiShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (poiShareBtn == null) {
        break missingId;
      }

      id = R.id.search_btn;
      LinearLayout searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.share_btn;
      LinearLayout shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.share_location_btn;
      AppCompatImageButton shareLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareLocationBtn == null) {
        break missingId;
      }

      id = R.id.sr_actions;
      LinearLayout srActions = ViewBindings.findChildViewById(rootView, id);
      if (srActions == null) {
        break missingId;
      }

      id = R.id.sr_distance;
      TextView srDistance = ViewBindings.findChildViewById(rootView, id);
      if (srDistance == null) {
        break missingId;
      }

      id = R.id.sr_distance_container;
      LinearLayout srDistanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (srDistanceContainer == null) {
        break missingId;
      }

      id = R.id.sr_subtitle;
      TextView srSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (srSubtitle == null) {
        break missingId;
      }

      id = R.id.sr_title;
      TextView srTitle = ViewBindings.findChildViewById(rootView, id);
      if (srTitle == null) {
        break missingId;
      }

      id = R.id.track_actions;
      LinearLayout trackActions = ViewBindings.findChildViewById(rootView, id);
      if (trackActions == null) {
        break missingId;
      }

      id = R.id.track_follow_btn;
      LinearLayout trackFollowBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackFollowBtn == null) {
        break missingId;
      }

      id = R.id.track_hide_btn;
      LinearLayout trackHideBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackHideBtn == null) {
        break missingId;
      }

      id = R.id.track_info_btn;
      LinearLayout trackInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (trackInfoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_actions;
      LinearLayout wptActions = ViewBindings.findChildViewById(rootView, id);
      if (wptActions == null) {
        break missingId;
      }

      id = R.id.wpt_edit_btn;
      LinearLayout wptEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptEditBtn == null) {
        break missingId;
      }

      id = R.id.wpt_info;
      WaypointInfoView wptInfo = ViewBindings.findChildViewById(rootView, id);
      if (wptInfo == null) {
        break missingId;
      }

      id = R.id.wpt_info_btn;
      LinearLayout wptInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptInfoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_marker_btn;
      LinearLayout wptMarkerBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptMarkerBtn == null) {
        break missingId;
      }

      id = R.id.wpt_photo_btn;
      LinearLayout wptPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptPhotoBtn == null) {
        break missingId;
      }

      id = R.id.wpt_share_btn;
      LinearLayout wptShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (wptShareBtn == null) {
        break missingId;
      }

      // Reached only after all twenty-nine lookups returned non-null views. The cast requires the
      // layout root to be a LinearLayout.
      return new SearchResultViewBinding((LinearLayout) rootView, addPoiBtn, locationInfo,
          navigateBtn, otherOptionsBtn, poiActions, poiEditBtn, poiInfo, poiInfoBtn, poiMarkerBtn,
          poiShareBtn, searchBtn, shareBtn, shareLocationBtn, srActions, srDistance,
          srDistanceContainer, srSubtitle, srTitle, trackActions, trackFollowBtn, trackHideBtn,
          trackInfoBtn, wptActions, wptEditBtn, wptInfo, wptInfoBtn, wptMarkerBtn, wptPhotoBtn,
          wptShareBtn);
    }
    // getResourceName returns the full package:type/entry name, for example
    // com.misanix.hellaspath:id/wpt_share_btn, so the message names the missing child. A
    // NullPointerException is thrown because the lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
