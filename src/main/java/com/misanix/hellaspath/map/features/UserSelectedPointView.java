/*
 * Bottom sheet that describes a point picked on the map and offers share, navigate and add-point
 * actions for it through the host MapActivity. The first window insets pass pads the action row
 * and calls config(). config() hides the sheet, keeps its peek height matched to the action row
 * and reframes the map whenever the sheet settles. show() fills the views through update() and
 * expands the sheet, and the last shown point is kept in a field so updateMap can keep it in view
 * above the sheet. Hiding the sheet tells the activity to drop it, but only while it is still the
 * activity's current feature.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureUserSelectedPointBinding;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class UserSelectedPointView extends LinearLayout implements IFeatureView {

    FeatureUserSelectedPointBinding binding ;
    BottomSheetBehavior behavior ;
    /**
     * The hosting context, cast on construction, so this view must be inflated inside a
     * MapActivity.
     */
    MapActivity activity ;

    public UserSelectedPointView(Context context, AttributeSet attrs) {
        super(context, attrs );

        activity = (MapActivity) context ;
        binding = FeatureUserSelectedPointBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true) ;

        // Pads the action row by the bottom system bar inset so buttons stay above the navigation
        // bar. config() then runs on the first insets pass only, so the layout listener and sheet
        // callback are registered once.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            navigationHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            if (!configured) {
                configured = true ;
                config();
            }
            return WindowInsetsCompat.CONSUMED;
        });

    }
    /**
     * Bottom system bar inset from the latest insets pass; configured limits config() to a single
     * run.
     */
    int navigationHeight = 0 ;
    boolean configured = false ;

    /**
     * Last point passed to update(); while it is null, updateMap does nothing.
     */
    GeoPoint coords = null;

    public void update(final UserSelectedPointResult result) {
        if (result == null)
            return;

        coords = result.coords;

        // Local final copy captured by the click listeners below; it is the same object as the
        // field and as result.coords.
        final GeoPoint coords = result.coords ;
        String title = CoordDisplay.formatCoords(coords.getLatitude(), coords.getLongitude(), ",") ;

        // The altitude is appended in parentheses after the coordinates only when the result
        // carries one.
        if (result.alt != null)
            title += " (" + Format.altitude(getContext(), (float)result.alt.doubleValue()) + ")" ;

        binding.qrTitle.setText(title);
        // Distance comes from the SpatialQueryResult base; the row is hidden when it is null, so a
        // value from an earlier point never lingers.
        if (result.distance != null) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else binding.qrDistance.setVisibility(View.GONE) ;

        final String finalName = title;

        binding.poiShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onSharePOI(coords, finalName, null) ;
            }
        });

        binding.poiNavigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the altitude into the shared GeoPoint itself, so result.coords and the
                // field carry it afterwards too.
                if ( result.alt != null )
                    coords.setAltitude(result.alt);

                activity.onNavigateTo(coords, finalName);
            }
        });

        binding.poiAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onCreatePOI(coords, result.alt);
            }
        });
    }




    /**
     * Asks the map to place the stored point inside the rectangle above the sheet: height is the
     * sheet's top edge and width is the sheet's own width. For a sheet 1080 wide whose top is at
     * 1200, the target is (0,0)-(1080,1200).
     */
    private void updateMap(int height, boolean animated) {
        if ( coords == null )
            return ;

        int width = binding.getRoot().getWidth();

        Rect extent = new Rect(0, 0, width, height);
        activity.mapView.placePointInRect(extent, coords, animated);

    }

    public void config() {

        behavior = BottomSheetBehavior.from(this);

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Peek height tracks the bottom of the action row, so the collapsed sheet
                        // shows everything down to the buttons.
                        int height = binding.poiActions.getBottom() ;

                        // Before layout the row reports 0, and skipping keeps the peek height from
                        // being set to zero.
                        if (height <= 0 ) return;

                        // This listener fires on every layout pass, so the peek height is only
                        // touched when it actually changes.
                        if ( behavior.getPeekHeight() != height )
                            behavior.setPeekHeight(height) ;

                    }
                });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int state) {
                // Settled states reframe the map, using the sheet's current top as the visible
                // height.
                if ( state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
                    updateMap(view.getTop(), true) ;
                }  else if ( state == BottomSheetBehavior.STATE_HIDDEN ) {

                    IFeatureView featureView = activity.currentFeature ;

                    // Compares identity, so a sheet hidden while another feature is current does
                    // not hide that other view.
                    if ( featureView == (IFeatureView) UserSelectedPointView.this )
                        activity.hideCurrentFeatureView();
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    @Override
    public void show(SpatialQueryResult object) {
        setVisibility(View.VISIBLE);
        update((UserSelectedPointResult) object);
        // Looked up again here so the sheet can expand even if config() has not run yet.
        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
