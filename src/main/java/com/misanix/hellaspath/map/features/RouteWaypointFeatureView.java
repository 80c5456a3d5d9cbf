/*
 * Bottom-sheet card for a route waypoint. show casts the result to RouteWaypointResult and update
 * fills the card with mountain name, distance, title, icon, coordinates, description and altitude,
 * while placing a marker on the map's search result overlay and selecting the waypoint in the
 * route waypoint layer. config binds the sheet behavior, sets its peek height from the action row
 * and recentres the map on the waypoint whenever the sheet settles. hide disables the marker,
 * clears the selection and hides the sheet. The buttons read the wpt field at click time, so they
 * act on the last waypoint shown.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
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
import com.misanix.hellaspath.databinding.FeatureViewRouteWptBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.ui.CoordinatesDialog;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class RouteWaypointFeatureView extends LinearLayout implements IFeatureView {

    MapActivity activity ;
    FeatureViewRouteWptBinding binding ;
    BottomSheetBehavior behavior ; // bottom sheet behavior

    /**
     * Waypoint currently shown; null until the first update, and updateMap does nothing while it
     * is null.
     */
    WayPoint wpt = null ;

    int navigationHeight = 0;

    public RouteWaypointFeatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        activity = (MapActivity) context ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewRouteWptBinding.inflate(inflater, this, true) ;

        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> {
            final int insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            navigationHeight = insets ;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            // The scroll view gets the same padding so its last lines can scroll above the
            // navigation bar.
            binding.scrollView.setPadding(0, 0, 0, navigationHeight);
            config(); // reconfigure bottom sheet view after new layout
            return WindowInsetsCompat.CONSUMED;
        });

    }


    void updateDescription(final String description) {

        // A null or empty description hides the whole description section rather than showing an
        // empty box.
        if ( description == null || description.isEmpty() ) {
            binding.poiDetailsDescriptionLayout.setVisibility(View.GONE) ;
            return ;
        }

        binding.poiDetailsDescriptionLayout.setVisibility(View.VISIBLE);

        binding.poiDetailsDescription.setText(Html.fromHtml(description));
    }


    public void update(RouteWaypointResult result) {

        if ( result == null ) return ;

        wpt = result.wpt ;

        RouteDatabase db = RouteDatabase.getInstance(getContext()) ;

        // The mountain name is only read when mountain info exists for result.mntId.
        MountainInfo mnt = db.getMountainInfo(result.mntId) ;
        String mntName = mnt != null ? mnt.name : null ;

        // A null name clears the mountain field instead of leaving an earlier value.
        binding.poiDetailsMountainValue.setText(mntName);

        if ( result.distance != null ) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else binding.qrDistance.setVisibility(View.GONE);


        String title = wpt.name ;
        binding.qrTitle.setText(title);
        // Waypoints have no subtitle, so the line is hidden.
        binding.qrSubtitle.setVisibility(View.GONE);


        // Card icon and map marker both use the marker style the route display manager provides.
        MarkerStyle markerStyle = RouteDisplayManager.getInstance(getContext()).makeMarkerStyle() ;

        IconDrawable icon = new IconDrawable(getContext(), markerStyle.icon) ;
        binding.qrIcon.setImageDrawable(icon);

        MainMapView mapView = activity.mapView ;

        // The map marker gets its own IconDrawable from the same icon and is anchored as that icon
        // specifies.
        mapView.searchResultOverlay.setIconDrawable( new IconDrawable(getContext(),  markerStyle.icon), 1.5f) ;
        mapView.searchResultOverlay.setCenter(result.getCoords());
        mapView.searchResultOverlay.setEnabled(true);
        mapView.searchResultOverlay.setAnchorBottom(markerStyle.icon.anchorBottom) ;

        // Highlights this waypoint in the route waypoint layer; hide sets the selection back to
        // null.
        mapView.routeWptsDataSource.setSelection(result.wpt.id) ;

        mapView.invalidate();

        binding.poiShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onSharePOI(new GeoPoint(wpt.lat, wpt.lon), wpt.name, wpt.desc) ;
            }
        });

        binding.poiNavigateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoPoint pos = new GeoPoint(wpt.lat, wpt.lon) ;
                // Navigation altitude comes from the stored elevation, else from a sample by the
                // altitude provider, else the point is sent without one.
                if ( wpt.ele == null ) {
                    Double z = AltitudeProvider.getInstance().sample(wpt.lat, wpt.lon) ;
                    if ( z != null ) pos.setAltitude(z);
                } else pos.setAltitude(wpt.ele) ;


                activity.onNavigateTo(pos, wpt.name);
            }
        });

        // Latitude and longitude are formatted and joined with a comma and space.
        String coords = CoordDisplay.formatCoords(wpt.lat, wpt.lon, ", ") ;
        binding.poiDetailsLocationValue.setText(coords);

        binding.coordinatesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CoordinatesDialog.newInstance(wpt.lat, wpt.lon)
                        .show(activity.getSupportFragmentManager(), "coordinates");
            }
        });


        updateDescription(wpt.desc) ;

        // Same fallback order as navigation for display: stored elevation, then the sampled value,
        // then "--" when neither exists.
        if ( wpt.ele != null ) {
            CharSequence altitudeString = Format.altitude(getContext(), wpt.ele.floatValue());
            binding.poiDetailsAltitudeValue.setText(altitudeString);
        }
        else {
            Double z = AltitudeProvider.getInstance().sample(wpt.lat, wpt.lon) ;
            if ( z != null ) {
                CharSequence altitudeString = Format.altitude(getContext(), z.floatValue());
                binding.poiDetailsAltitudeValue.setText(altitudeString);
            }
            else binding.poiDetailsAltitudeValue.setText("--");
        }


    }


    private void updateMap(int newTop, boolean animated) {
        // update map position

        if ( wpt == null ) return ;
        int w = binding.getRoot().getWidth();

        // Visible map area is the strip from the top of the screen down to the sheet's top edge,
        // across the card's width.
        Rect displayRectangle = new Rect(0,0, w, newTop);

        GeoPoint pos = new GeoPoint(wpt.lat, wpt.lon) ;
        // Moves the map so the waypoint lands inside that strip, above the sheet.
        activity.mapView.placePointInRect(displayRectangle, pos, animated);
    }


    public void config() {
        behavior = BottomSheetBehavior.from(this);

        // The card starts hidden; show collapses it.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // bottom sheet need to know its height to be able to place peek view appropriately
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Bottom of the action row, including its navigation-bar padding, gives the peek
                // height; it is 0 before layout, so only positive values that differ are applied.
                int peekHeight = binding.poiActions.getBottom() ;
                if ( peekHeight > 0 ) {
                    if ( behavior.getPeekHeight() != peekHeight ) {
                        behavior.setPeekHeight(peekHeight);
                    }
                }

            }
        });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if ( newState == BottomSheetBehavior.STATE_HIDDEN ) {
                    // Only a hide of this card clears the activity's current feature; the return
                    // skips the map update below.
                    if ( activity.currentFeature == RouteWaypointFeatureView.this )
                        activity.hideCurrentFeatureView() ;
                    return ;
                }

                // The map is moved only once the sheet settles, using its final top edge; dragging
                // and settling states are ignored.
                if ( newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED ) {
                    // update map position
                    updateMap(bottomSheet.getTop(), true );
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    public void show(SpatialQueryResult result) {

        // Any other result type fails this cast.
        RouteWaypointResult rwres = (RouteWaypointResult) result ;

        update(rwres);

        behavior = BottomSheetBehavior.from(this) ;
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED) ;
    }

    public void hide() {


        MainMapView mapView = activity.mapView ;

        // Marker and selection are cleared before the sheet hides, and invalidate redraws the map
        // without them.
        mapView.searchResultOverlay.setEnabled(false);
        mapView.routeWptsDataSource.setSelection(null);
        mapView.invalidate();

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


}
