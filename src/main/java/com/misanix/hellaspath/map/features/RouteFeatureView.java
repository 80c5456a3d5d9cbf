/*
 * Bottom-sheet card for a route picked on the map. show casts the query result to
 * NearestRouteResult, fills the card through update from RouteDatabase, highlights the track on
 * the map view and collapses the sheet to its peek; hide clears the highlight and hides the sheet.
 * config, run from the window insets listener, binds the sheet behavior, keeps the peek height at
 * the bottom of the action row and tells the activity when the sheet is swiped away. The buttons
 * pass the route back to MapActivity for details or following.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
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
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewRouteBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.routes.RouteDisplayManager;
import com.misanix.hellaspath.storage.RouteDatabase;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.BoundingBox;

public class RouteFeatureView extends LinearLayout implements IFeatureView {

    MapActivity activity ;
    FeatureViewRouteBinding binding ;

    BottomSheetBehavior behavior ; // bottom sheet behavior

    TrackStatsViewModel trackStats ;

    /**
     * Bottom system bar inset, applied as padding under the action row so the buttons clear the
     * navigation bar.
     */
    int navigationHeight = 0;

    /**
     * Route currently shown; null until the first update that carries a result.
     */
    Long routeId = null;

    public RouteFeatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The card only works inside MapActivity; any other context fails this cast.
        activity = (MapActivity) context ;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewRouteBinding.inflate(inflater, this, true) ;

        // The bottom padding is part of the action row, so the peek height measured in config
        // grows by the same amount.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> {
            final int insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            navigationHeight = insets ;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            config(); // reconfigure bottom sheet view after new layout
            return WindowInsetsCompat.CONSUMED;
        });

    }

    public void update(NearestRouteResult result) {

        // A null result leaves the card exactly as it was.
        if ( result == null ) return ;

        routeId = result.id ;

        if ( result.distance != null ) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else binding.qrDistance.setVisibility(View.GONE);

        RouteDatabase db = RouteDatabase.getInstance(getContext());
        RouteInfo route = db.getRouteInfo(result.id);

        // An unknown route stops here with the distance already updated but the title, subtitle,
        // icon and buttons still showing the previous route.
        if ( route == null ) return ;

        // The flags overload of fromHtml exists from API 24; older devices use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            binding.qrTitle.setText(Html.fromHtml(route.name, 0));
        else binding.qrTitle.setText(Html.fromHtml(route.name));

        MountainInfo mi = db.getMountainInfo(route.mntId);

        RouteDisplayManager displayManager = RouteDisplayManager.getInstance(getContext()) ;

        // Without mountain info the subtitle keeps whatever text it had before.
        if ( mi != null )
            binding.qrSubtitle.setText(db.getMountainInfo(route.mntId).name);

        binding.qrIcon.setImageResource(R.drawable.border);
        // Tints the icon with the colour the display manager assigns this route id.
        binding.qrIcon.setColorFilter(displayManager.getColor(route.id));

        // Details reads the routeId field when clicked, while follow uses the result and route
        // captured by this call.
        binding.routeDetailsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onShowRouteDetails(routeId) ;
            }
        });

        binding.routeFollowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onFollowRoute(result.id, route.name, result.query) ;
            }
        });
    }

    private void updateMap(int newTop, boolean animated) {
        // update map position

        if ( routeId == null ) return ;


        int w = binding.getRoot().getWidth();
        Rect displayRectangle = new Rect(0,0, w, newTop);

        RouteDatabase db = RouteDatabase.getInstance(getContext());
        BoundingBox bb = db.getRouteBox(routeId)  ;

        activity.mapView.centerMapOnBoundingBox(displayRectangle, bb, animated);
    }


    public void config()
    {
       // BottomSheetBehavior.from throws unless this view sits in a CoordinatorLayout with a
       // bottom sheet behavior attached.
       behavior = BottomSheetBehavior.from(this);

        // The card starts hidden; show collapses it to the peek height.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The action row's bottom edge, in this view's coordinates, keeps title and
                // buttons visible when collapsed. It reads 0 before layout, so only positive
                // values are applied, and only when they differ, to avoid a new layout pass each
                // time.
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
                    // Only a hide of this card clears the activity's current feature, so a late
                    // callback after another card took over does nothing.
                    if ( activity.currentFeature == RouteFeatureView.this )
                        activity.hideCurrentFeatureView() ;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    public void show(SpatialQueryResult result) {

        // Any other result type fails this cast.
        NearestRouteResult rr = (NearestRouteResult)result ;
        update(rr);
        MainMapView mapView = activity.mapView ;

        // Tells the highlight layer which track to draw; invalidate redraws the map with it.
        mapView.highlightedRouteDataSource.setTrackId(rr.id) ;
        mapView.invalidate();

        behavior = BottomSheetBehavior.from(this) ;
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED) ;
    }

    public void hide() {
        // Hiding the sheet also fires the hidden callback registered in config.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        MainMapView mapView = activity.mapView ;

        // A null track id removes the route highlight.
        mapView.highlightedRouteDataSource.setTrackId(null) ;
        mapView.invalidate();
    }


}
