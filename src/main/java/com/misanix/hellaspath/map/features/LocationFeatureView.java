/*
 * Bottom sheet for the user's current location, showing formatted coordinates, altitude, a
 * satellite graph, a coordinates dialog button and a share button. Data arrives in two ways: show
 * passes a CurrentLocationResult, and while attached the view observes the activity's
 * LocationViewModel for live location and satellite updates. config runs from the insets listener
 * after the scroll view is padded for the system bars. When the sheet settles expanded or
 * collapsed, the map moves so the location stays visible above it; when the sheet is hidden,
 * MapActivity is told.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewLocationBinding;
import com.misanix.hellaspath.location.LocationViewModel;
import com.misanix.hellaspath.model.SatellitesInfo;
import com.misanix.hellaspath.ui.CoordinatesDialog;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class LocationFeatureView extends LinearLayout implements IFeatureView
{
    MapActivity activity ;
    FeatureViewLocationBinding binding;
    BottomSheetBehavior behavior;
    int navigationHeight = 0 ;
    /**
     * Point used for map placement. It is set only by update, not by the live observers, and stays
     * null until the first show.
     */
    GeoPoint coords = null;
    /**
     * Scoped to the activity, so this view shares the instance with anything else that requests it
     * from the same activity.
     */
    private final LocationViewModel locationViewModel;

    public LocationFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (MapActivity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewLocationBinding.inflate(inflater, this, true);

        ViewCompat.setOnApplyWindowInsetsListener(this, (view, windowInsets) -> {
            navigationHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            binding.scrollView.setPadding(0, 0, 0, navigationHeight);
            config();
            return WindowInsetsCompat.CONSUMED;
        });

        locationViewModel = new ViewModelProvider(activity).get(LocationViewModel.class);
    }

    /**
     * A null alt is shown as "--". The coordinates button is rebound on every call so the dialog
     * opens with the newest lat and lon.
     */
    public void updateLocationData(double lat, double lon, Double alt) {

        String latLon = CoordDisplay.formatCoords(lat, lon, ", ");
        binding.poiDetailsLocationValue.setText(latLon);

        binding.coordinatesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoordinatesDialog dlg = CoordinatesDialog.newInstance(lat, lon);
                dlg.show(activity.getSupportFragmentManager(), "coordinates");
            }
        });
        if ( alt != null )
            binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), alt.floatValue()));
        else
            binding.poiDetailsAltitudeValue.setText("--");
    }

    public void update(CurrentLocationResult q) {

        if(q == null)return;

        coords = q.locationData.coords;

        binding.shareLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onShareCurrentLocation();
            }
        });

        // A missing altitude is passed as null, which makes the altitude field show "--".
        updateLocationData(q.locationData.coords.getLatitude(), q.locationData.coords.getLongitude(),
                q.locationData.altitude != null ? (double) q.locationData.altitude : null);
    }

    /**
     * The viewport runs from the top of the view down to the sheet's top edge. With a sheet top of
     * 1200 px and a 1080 px wide root, the map is asked to place coords inside Rect(0, 0, 1080,
     * 1200), animated as requested.
     */
    private void updateMap(int mainViewHeight, boolean animated) {
        if(coords == null)
            return;

        int w = binding.getRoot().getWidth();
        Rect viewport = new Rect(0, 0, w, mainViewHeight);
        activity.mapView.placePointInRect(viewport, coords, animated);
    }


    public void config() {

        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);



        // Measured once, after the next layout pass, via post. A bottom of 0 means the view is not
        // laid out yet, and the peek height is left unchanged.
        post(new Runnable() {
            @Override
            public void run() {
                int bottom = binding.scrollView.getBottom() ;
                if( bottom > 0 && behavior.getPeekHeight() != bottom)
                    behavior.setPeekHeight(bottom);
            }
        });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // React to state change
                switch(newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        updateMap(bottomSheet.getTop(), true);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // Clears the activity's current feature only when it still points at this
                        // view, so another view that became current stays open.
                        if(activity.currentFeature == LocationFeatureView.this)
                            activity.hideCurrentFeatureView();
                        break;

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
        // The observers are bound to the activity's lifecycle and skip null values.
        locationViewModel.getSatellitesInfo().observe(activity, s -> {
            if (s != null) {
                updateSatelliteData(s);
            }
        });

        locationViewModel.getLocation().observe(activity, l -> {
            if (l != null) {
                // Live fixes refresh only the text fields; map placement still uses coords from
                // the last show.
                updateLocationData(l.getLatitude(), l.getLongitude(), l.getAltitude());
            }
        });


    }

    @Override
    public void show(SpatialQueryResult info) {
        CurrentLocationResult r = (CurrentLocationResult)info;
        update( r );
        behavior = BottomSheetBehavior.from(this);
        // Unlike a collapsed peek, this opens the sheet fully expanded.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void hide() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void updateSatelliteData(SatellitesInfo s) {
        binding.satelliteGraph.updateSatellites(s.satellites);
    }
}
