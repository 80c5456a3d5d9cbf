/*
 * Bottom-sheet panel for a selected waypoint of a track or track log, with share, navigate, edit
 * and overflow actions that forward to MapActivity. show calls update to fill the panel from a
 * query result and then collapses the sheet, while hide clears the map selection and hides the
 * sheet. The sheet behavior is taken from the parent layout on attach. config runs from the insets
 * listener; it keeps the peek height at the bottom of the actions row, and when the sheet settles
 * it places the waypoint above the sheet. The field wpt is the shared state read by every handler.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewTrackWptBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class TrackWaypointFeatureView extends LinearLayout implements IFeatureView {

    FeatureViewTrackWptBinding binding;
    /**
     * Set in onAttachedToWindow and again in show; config and hide dereference it, so the view
     * must be attached to a sheet-capable parent first.
     */
    BottomSheetBehavior behavior;
    MapActivity activity;
    int navigationHeight = 0;
    WayPoint wpt = null;

    public TrackWaypointFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hosting context must be a MapActivity, otherwise the cast throws ClassCastException.
        activity = (MapActivity)context;

        final LayoutInflater myinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = FeatureViewTrackWptBinding.inflate(myinflater, this, true);

        // The bottom system-bar inset is used as bottom padding for the actions row and the scroll
        // view, so neither sits under the navigation bar; config is run on each insets dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            navigationHeight = barInsets.bottom;
            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            binding.scrollView.setPadding(0, 0,0, navigationHeight);

            config();
            // Returning CONSUMED stops these insets from being passed on to child views.
            return WindowInsetsCompat.CONSUMED;
        });

    }

    /**
     * Only TrackLogWaypointResult and TrackWaypointResult are handled; any other subtype fails the
     * cast in the else branch.
     */
    public void update(SpatialQueryResult res) {

        if (res == null) return;

        if ( res instanceof TrackLogWaypointResult )
            wpt = ((TrackLogWaypointResult)res).wpt;
        else
            wpt = ((TrackWaypointResult)res).wpt;


        // The distance is optional and its view is hidden when it is null.
        if (res.distance != null) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), res.distance.floatValue()));
        }
        else
            binding.qrDistance.setVisibility(View.GONE);

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());

        String name, trackName;


            name = wpt.name;
            // The track name is looked up by the waypoint's trackId and handed to the info panel
            // at the end of this method.
            trackName = db.getTrackName(wpt.trackId);


        binding.qrTitle.setText(name);
        binding.qrSubtitle.setVisibility(View.GONE);


        // A null style leaves the icon and the map's selection marker as they were.
        MarkerStyle markerStyle = db.getWaypointMarkerStyle(wpt.id);
        updateIcon(markerStyle);


        // The listeners read the field wpt when clicked, so they follow later update calls.
        binding.poiShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint pt = new GeoPoint(wpt.lat, wpt.lon);
                activity.onSharePOI(pt, wpt.name, wpt.desc );
            }
        });


        binding.poiNavigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint pt = new GeoPoint(wpt.lat, wpt.lon);
                // The stored waypoint elevation is used when present. Otherwise the altitude is
                // sampled from AltitudeProvider, and if that also returns null the point has no
                // altitude.
                if ( wpt.ele == null ) {
                    Double alt = AltitudeProvider.getInstance().sample(pt.getLatitude(), pt.getLongitude());
                    if (alt != null)
                        pt.setAltitude(alt);
                } else
                    pt.setAltitude(wpt.ele);

                activity.onNavigateTo( pt,  wpt.name);
            }
        });

        binding.poiEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onEditWaypoint(wpt.id);
            }
        });

        binding.poiActionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(getContext(), v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu actions all go through the activity, so nothing is handled without
                        // one.
                        if ( activity == null ) return false;

                        int id = item.getItemId();

                        if ( id == R.id.action_marker_style ) {
                            activity.onEditWaypointMarkerStyle(wpt.id);
                            return true;
                        }
                        else if ( id == R.id.action_wpt_delete ) {
                            activity.onDeleteWayPoint(wpt.id);
                            return true;
                        }
                        else if ( id == R.id.action_add_photo ) {
                            activity.onAddPhotoToWaypoint(wpt.id);
                            return true;
                        }
                        else if ( id == R.id.action_take_photo ) {
                            activity.onCapturePhotoToWaypoint(wpt.id);
                            return true;
                        }
                        else if ( id == R.id.action_add_audio ) {
                            activity.onAddAudioToWaypoint(wpt.id);
                            return true;
                        }

                        return false;
                    }
                });

                menu.getMenuInflater()
                        .inflate(R.menu.extra_wpt_actions_menu, menu.getMenu());

                // The same menu is shown through MenuPopupHelper with setForceShowIcon so item
                // icons appear; the PopupMenu here only builds the menu and carries the click
                // listener.
                MenuBuilder menuBuilder = (MenuBuilder) menu.getMenu();
                MenuPopupHelper optionsMenu = new MenuPopupHelper(getContext(), menuBuilder, v);
                optionsMenu.setForceShowIcon(true);

// Display the menu
                optionsMenu.show();

            }
        });

        binding.mapPoiInfo.fillFromWaypoint(wpt, trackName);
    }

    /**
     * top is the sheet's top edge in its parent, so the rect spans the visible map above the
     * sheet. For example, width 1080 and top 1500 give Rect(0,0,1080,1500), and the waypoint is
     * placed inside it.
     */
    private void updateMap(int top, boolean jump) {
        if ( wpt == null ) return;

        int width = binding.getRoot().getWidth();

        Rect rect = new Rect(0,0, width, top);
        activity.mapView.placePointInRect(rect, new GeoPoint(wpt.lat, wpt.lon), jump);

    }

    public void config() {

        // Inside the anonymous callback, this would mean the callback, so the outer view is kept
        // here for the comparison with currentFeature.
        final TrackWaypointFeatureView self = this;

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The peek height follows the bottom of the actions row, so the collapsed
                        // sheet shows the title through the actions. A zero height before layout
                        // is skipped, and an equal height is not set again.
                        int newHeight = binding.poiActions.getBottom();
                        if ( newHeight > 0 && behavior.getPeekHeight() != newHeight )
                            behavior.setPeekHeight(newHeight);
                    }
                }
        );

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View v, int newState) {
                switch ( newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_COLLAPSED:

                        updateMap(v.getTop(), true);

                        // update padding of searchresultoverlay so that it takes into account the already show part of the feature view

                        int bottomPadding = ((View)v.getParent()).getHeight() - v.getTop();
                        // For example, a parent 2000 px high with the sheet top at 1500 gives a
                        // bottom padding of 500.
                        activity.mapView.searchResultOverlay.setBottomPadding(bottomPadding);
                        activity.mapView.invalidate();

                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // if feature is still shown deselect it
                        if ( activity.currentFeature == self)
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
        try {
            // from(this) throws IllegalArgumentException when this view's layout params carry no
            // BottomSheetBehavior; the exception is only printed, and behavior keeps its earlier
            // value. On success the sheet starts hidden.
            behavior = BottomSheetBehavior.from(this);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } catch (IllegalArgumentException ex ) {
            ex.printStackTrace();
        }




    }

    @Override
    public void show(SpatialQueryResult poi) {
        update(poi);


        // The behavior is fetched again before collapsing, which goes through the same lookup as
        // on attach.
        behavior = BottomSheetBehavior.from(this);

        // Collapsing fires the STATE_COLLAPSED callback from config, which repositions the map and
        // pads the overlay.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    @Override
    public void hide() {

        MainMapView mapView = activity.mapView;

        // A trackId of -1 marks a track-log waypoint; the selection is cleared in the same data
        // source that updateIcon selected it in.
        if ( wpt.trackId != -1 )
            mapView.trackWptsDataSource.setSelection(null);
        else
            mapView.trackLogWptsDataSource.setSelection(null);

        mapView.searchResultOverlay.setEnabled(false);
        mapView.invalidate();




        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);


    }

    /**
     * Changes only the shown title and description; the waypoint in wpt is not modified.
     */
    public void updateTitle(String title, String description) {
        binding.qrTitle.setText(title);
        binding.mapPoiInfo.updateDescription(description);
    }

    public void updateIcon(MarkerStyle st)
    {
        if (st != null) {



            // The style is normalized before its icon is read for both the panel and the overlay.
            st.normalize();

            IconDrawable dr = new IconDrawable(getContext(), st.icon);

            binding.qrIcon.setImageDrawable(dr);

            // update selected marker
            MainMapView mapView = activity.mapView;

            // The map marker uses a separate drawable drawn at 1.5 times scale, anchored as the
            // icon style says.
            mapView.searchResultOverlay.setIconDrawable(new IconDrawable(getContext(), st.icon), 1.5f );
            mapView.searchResultOverlay.setCenter(new GeoPoint(wpt.lat, wpt.lon));
            mapView.searchResultOverlay.setAnchorBottom(st.icon.anchorBottom);

            mapView.searchResultOverlay.setEnabled(true);

            // The same -1 rule as in hide selects which waypoint data source gets the selection.
            if (wpt.trackId != -1)
                mapView.trackWptsDataSource.setSelection(wpt.id);
            else
                mapView.trackLogWptsDataSource.setSelection(wpt.id);

            mapView.invalidate();


        }
    }

    /**
     * Both refreshes use the current wpt, so update must have run first.
     */
    public void updatePhotos() {
        binding.mapPoiInfo.updatePhotos(wpt.id);
    }

    public void updateAudio() { binding.mapPoiInfo.updateAudio(wpt.id);}
}
