/*
 * Shows one map point of interest in a bottom sheet. show casts the query result and passes it to
 * update, which fills the text fields and icon and draws a highlighted marker on the activity's
 * map overlay; show then collapses the sheet. hide hides the sheet and turns the overlay off.
 * Window insets and layout passes both recompute the peek height, so the collapsed sheet ends at
 * the bottom of the action row. When the sheet settles expanded or collapsed, the map is moved so
 * the point sits in the strip above the sheet, which needs update to have set poi first.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewMapPoiBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.MapPOI;
import com.misanix.hellaspath.ui.CoordinatesDialog;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.POIStyleMap;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.apache.commons.lang3.StringUtils;

public class MapFeatureView extends LinearLayout implements IFeatureView {

    FeatureViewMapPoiBinding binding;
    IconDrawable iconDrawable;
    /**
     * Reassigned from this view in config, show and hide, so it always refers to this sheet's
     * behavior.
     */
    BottomSheetBehavior behavior;
    MapActivity activity;
    /**
     * Bottom system-bar inset in pixels, refreshed on every inset dispatch.
     */
    int navigationHeight = 0;
    /**
     * Raw "wikipedia" tag value, converted to a URL only when the link button is clicked.
     */
    String linkUrl;
    /**
     * Set by update and read by updateMap; null until the first update.
     */
    MapPOI poi = null;

    public MapFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException unless this view is inflated with a MapActivity
        // context.
        activity = (MapActivity) context;

        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewMapPoiBinding.inflate(inflater, this, true);

        // Padding both the action row and the scroll view by the bottom inset keeps buttons and
        // content above the navigation bar. Returning CONSUMED stops the insets from reaching
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> {
            navigationHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            binding.scrollView.setPadding(0, 0, 0, navigationHeight);
            // The added padding moves the bottom of the action row, so the peek height must be
            // recomputed.
            updatePeekHeight();
            return WindowInsetsCompat.CONSUMED;
        });
    }

    static String getWikipediaUrl(String itemWikiUrl) {
        return "https://" + itemWikiUrl.substring(0, 2) + ".wikipedia.org/wiki/" + itemWikiUrl.substring(3);
    }

    public void fillFromPOI(MapPOI poi) {

        String coords = CoordDisplay.formatCoords(poi.coords.getLatitude(), poi.coords.getLongitude(), ", ");

        binding.poiDetailsLocationValue.setText(coords);

        // A present "ele" tag that parses as a float wins.
        // Otherwise altitude is sampled, and "--" is shown when no sample is available.
        Float ele = null;
        if (poi.attrs.containsKey("ele")) {
            try {
                ele = Float.parseFloat(poi.attrs.get("ele"));
            } catch (NumberFormatException e) {
                ele = null;
            }
        }
        if (ele != null) {
            binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), ele));
        } else {
            Double altitude = AltitudeProvider.getInstance().sample(poi.coords.getLatitude(), poi.coords.getLongitude());

            if (altitude != null)
                binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), altitude.floatValue()));
            else binding.poiDetailsAltitudeValue.setText("--");
        }

        // Each call replaces the previous listener, so the dialog always shows the coordinates of
        // the last POI filled.
        binding.coordinatesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoordinatesDialog.newInstance(poi.coords.getLatitude(), poi.coords.getLongitude())
                        .show(activity.getSupportFragmentManager(), "coordinates");
            }
        });


        // linkUrl is overwritten only when the tag exists; otherwise the button is hidden, so an
        // older value can't be opened.
        if (poi.attrs.containsKey("wikipedia")) {
            linkUrl = poi.attrs.get("wikipedia");
            binding.poiLinkButton.setVisibility(View.VISIBLE);
        } else
            binding.poiLinkButton.setVisibility(View.GONE);

        binding.poiLinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(getWikipediaUrl(linkUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                getContext().startActivity(intent);
            }
        });

        // Empty or null values clear the field so text from the previous POI does not linger.
        if (!StringUtils.isEmpty(poi.munic))
            binding.poiDetailsMunicipality.setText(poi.munic);
        else
            binding.poiDetailsMunicipality.setText("");

        if (!StringUtils.isEmpty(poi.pref))
            binding.poiDetailsPrefecture.setText(poi.pref);
        else
            binding.poiDetailsPrefecture.setText("");


    }

    /**
     * A null result is ignored, leaving the sheet and marker as they were.
     */
    public void update(MapPOIResult result) {

        if ( result == null ) return;

        poi = result.poi;

        fillFromPOI(result.poi);

        POIStyleMap.Style style = POIStyleMap.getInstance(getContext()).getIconFromTag(result.poi.tag);

        // Without a style for the tag, the icon and overlay keep whatever the previous update set.
        if (style != null) {
            // The marker is drawn as a white shield with a blue outline and shade; the sheet icon
            // uses only the icon resource and its front color.
            style.icon.shield = IconStyle.SHIELD_MARK;
            style.icon.colorBack = new ColorRef(Color.WHITE);
            style.icon.outlineColor = new ColorRef(Color.BLUE);
            style.icon.drawShade = true;

            IconDrawable iconDrawable = new IconDrawable(getContext(), style.icon);
            MainMapView mapView = activity.mapView;
            mapView.searchResultOverlay.setEnabled(true);
            mapView.searchResultOverlay.setIconDrawable(iconDrawable, 1.0f);
            mapView.searchResultOverlay.setCenter(poi.coords);
            mapView.invalidate();

            int iconId = IconManager.getInstance(getContext()).getResourceId(style.icon.id).id;
            int iconColor = style.icon.colorFront.clr;
            binding.qrIcon.setImageResource(iconId);
            binding.qrIcon.setColorFilter(iconColor);
        }

        if (result.distance != null) {
            binding.qrDistance.setVisibility(VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else
            binding.qrDistance.setVisibility(GONE);

        // A named POI shows its name as title and its tag name as subtitle; an unnamed one shows
        // the tag name as title and hides the subtitle.
        if ( !StringUtils.isEmpty(result.poi.getName())) {
            binding.qrTitle.setText(result.poi.getName());
            binding.qrSubtitle.setText(result.poi.tagName);
            binding.qrSubtitle.setVisibility(View.VISIBLE);
        }
        else {
            binding.qrTitle.setText(result.poi.tagName);
           binding.qrSubtitle.setVisibility(View.GONE);
        }

        // The share and navigate listeners capture this result, so they act on the POI shown now.
        binding.poiShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onSharePOI(result.poi.coords, result.poi.name, result.poi.tagName);
            }
        });

        binding.poiNavigateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onNavigateTo(result.poi.coords, result.poi.name);
            }
        });
    }

    /**
     * Builds a rectangle spanning the full sheet width from the screen top down to the sheet's top
     * edge; with width 1080 and top 1200 it is (0, 0, 1080, 1200), and the map places the POI
     * inside it.
     */
    private void updateMap(int top, boolean doAnimation) {

        int width = binding.getRoot().getWidth();

        Rect enclosingRect = new Rect(0, 0, width, top);

        activity.mapView.placePointInRect(enclosingRect, poi.coords, true);
    }

    /**
     * Runs from onAttachedToWindow and starts the sheet hidden, so nothing shows until show is
     * called.
     */
    public void config() {

        behavior = BottomSheetBehavior.from(this);
        behavior.setState( BottomSheetBehavior.STATE_HIDDEN);

        // Each layout pass recomputes the peek height, since the action row's position changes as
        // content is laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                updatePeekHeight();
            }
        });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Only settled visible states reposition the map; dragging and settling states are
                // ignored.
                if ( newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED)
                    updateMap( bottomSheet.getTop(), true);
                else   {
                    if ( newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // The check keeps a hide event from this sheet from dismissing another
                        // feature view that has become current.
                        if ( activity.currentFeature == MapFeatureView.this )
                            activity.hideCurrentFeatureView();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        config();
    }

    /**
     * Posting defers the read until after layout; a bottom of 0 means the row has not been laid
     * out yet, so the old peek height is kept. A row ending at 420 px gives a peek of 420.
     */
    private void updatePeekHeight() {
        binding.getRoot().post(() -> {
            int peekHeight = binding.poiActions.getBottom();
            if (peekHeight > 0) {
                behavior.setPeekHeight(peekHeight);
            }
        });
    }

    @Override
    public void show(SpatialQueryResult res) {
        update((MapPOIResult) res);

        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void hide() {
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        MainMapView mapView = activity.mapView;
        mapView.searchResultOverlay.setEnabled(false);
        mapView.invalidate();
    }
}
