/*
 * Bottom sheet that describes a track picked on the main map: its name, distance from the query
 * point, a line-style icon, action buttons and statistics with an elevation profile. It must be
 * inflated with a MapActivity context, and every button forwards the track id to that activity.
 * Statistics come from a TrackStatsViewModel scoped to the activity: update asks it to compute,
 * and the observer set up in the constructor fills the fields when data arrives. show fills the
 * sheet, highlights the track on the map and collapses the sheet; hide clears the highlight and
 * hides it. Each inset dispatch pads the sheet and calls config, which re-installs the peek-height
 * and state listeners.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FeatureViewTrackBinding;
import com.misanix.hellaspath.map.MainMapView;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.TrackStatistics;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.RouteProfileView;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TrackFeatureView extends LinearLayout implements IFeatureView {

    FeatureViewTrackBinding binding;
    BottomSheetBehavior behavior;
    MapActivity activity;
    /**
     * Bottom system bar inset in pixels, refreshed on every inset dispatch.
     */
    int navigationHeight = 0 ;
    /**
     * Null until update receives a result; updateMap does nothing while it is null.
     */
    Long trackId = null ;
    TrackStatsViewModel trackStats;
    /**
     * Kept so config can remove the previous listener and callback before adding new ones, since
     * config runs on every inset dispatch.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    BottomSheetBehavior.BottomSheetCallback sheetCallback;

    public TrackFeatureView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Throws ClassCastException unless the context is a MapActivity.
        activity = (MapActivity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        binding = FeatureViewTrackBinding.inflate(inflater, this, true);

        // Scoped to and observed with the activity, so the same model instance is returned for
        // that activity and updates stop when the activity is destroyed.
        trackStats = new ViewModelProvider(activity).get(TrackStatsViewModel.class);
        trackStats.getData().observe(activity, new Observer<TrackStatistics>() {
            @Override
            public void onChanged(TrackStatistics stats) {
                updateStats(stats);
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(this, (view1, insets) -> {
            navigationHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

            binding.poiActions.setPadding(0, 0, 0, navigationHeight);
            binding.scrollView.setPadding(0, 0, 0, navigationHeight);

            config();

            return WindowInsetsCompat.CONSUMED;
        });

    }

    /**
     * A null result is ignored and leaves the previous contents on screen.
     */
    public void update(NearestTrackResult result) {

        if ( result == null ) return ;

        trackId = result.id ;

        // Distance is optional; without it the label is hidden rather than left showing an earlier
        // value.
        if (result.distance != null) {
            binding.qrDistance.setVisibility(View.VISIBLE);
            binding.qrDistance.setText(Format.distance(getContext(), result.distance.floatValue()));
        } else binding.qrDistance.setVisibility(View.GONE);

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext());

        String trackName = db.getTrackName(result.id) ;
        binding.qrTitle.setText(trackName);
        binding.qrSubtitle.setVisibility(View.GONE);

        LineStyle style = db.getTrackLineStyle(result.id) ;
        updateLineStyle(style);

        // The details button reads the trackId field at click time; the other buttons use the id
        // captured from this result.
        binding.trackDetailsBtn.setOnClickListener(view -> {
            activity.showTrackDetails(trackId);
        });

        binding.trackHideBtn.setOnClickListener(view -> {
            activity.onHideTrack(result.id);
        });

        binding.trackFollowBtn.setOnClickListener(view -> {
            // Following also passes the track name and the query object of the result.
            activity.onFollowTrack(result.id, trackName, result.query);

        }) ;

        binding.trackExportBtn.setOnClickListener(view -> {
            activity.onExportTrack(result.id);
        });

        binding.trackEditBtn.setOnClickListener(view -> {

            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning false reports the click as unhandled.
                    if(activity == null)
                        return false;

                    int itemId = item.getItemId();
                    if(itemId == R.id.action_line_style) {
                        activity.onEditTrackLineStyle(result.id);

                        return true;
                    }
                    else if(itemId == R.id.action_marker_style) {
                        activity.onEditTrackMarkerStyle(result.id);

                        return true;
                    } else {
                        return false;
                    }
                }
            });

            popup.getMenuInflater().inflate(R.menu.extra_track_actions_menu, popup.getMenu());

            MenuPopupHelper menuHelper;

            // The popup's menu is shown through MenuPopupHelper, anchored to the edit button, so
            // that setForceShowIcon can make the item icons appear.
            menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), view);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        });

        // Results come back through the observer registered in the constructor, which calls
        // updateStats.
        trackStats.compute(trackId);

    }

    /**
     * Fits the track's bounding box into the strip from the top of the screen down to vBottom,
     * using this view's width.
     */
    private void updateMap(int vBottom, boolean animate) {
        if(trackId == null)
            return;

        int width = binding.getRoot().getWidth();

        Rect rect = new Rect(0, 0, width, vBottom);
        BoundingBox box = TrackLogDatabase.getInstance(getContext()).getTrackBoundingBox(trackId);
        activity.mapView.centerMapOnBoundingBox(rect, box, animate);
    }

    /**
     * Starts the sheet hidden, then re-attaches a single layout listener and a single sheet
     * callback.
     */
    public void config() {

        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (layoutListener != null)
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Peek height equals the bottom edge of the action row, so the collapsed sheet
                // shows the header and buttons; e.g. a row ending at 420 px gives a peek of 420.
                // Zero before layout, and unchanged values are skipped.
                int peekHeight = binding.poiActions.getBottom();

                if ((peekHeight > 0) && (behavior.getPeekHeight() != peekHeight)) {
                    behavior.setPeekHeight(peekHeight) ;
                }
            }
        } ;
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (sheetCallback != null)
            behavior.removeBottomSheetCallback(sheetCallback);
        sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is hidden (for example by swiping), the activity closes the
                // feature, but only if this view is still the current one, so another feature
                // shown since then is left alone.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (activity.currentFeature == TrackFeatureView.this)
                        activity.hideCurrentFeatureView();
                }
                }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        } ;
        behavior.addBottomSheetCallback(sheetCallback);

    }


    /**
     * Null statistics are ignored; each null field keeps its previous text.
     */
    void updateStats(TrackStatistics stats) {
        if(stats == null)
            return;

        if (stats.duration != null) {
            binding.trackDetailsDuration.setText(Format.durationShort(getContext(), stats.duration.longValue()));
        }

        if (stats.length != null) {
            binding.trackDetailsDistance.setText(Format.distance(getContext(), stats.length.floatValue()));
        }

        if (stats.ascend != null) {
            binding.trackDetailsAscent.setText(Format.altitude(getContext(), stats.ascend.floatValue()));
        }

        if (stats.descend != null) {
            binding.trackDetailsDescent.setText(Format.altitude(getContext(), stats.descend.floatValue()));
        }

        binding.routeProfileView.fill(new ProfileAdapter(stats.profile));
    }

    /**
     * The result must be a NearestTrackResult, or the cast throws.
     */
    @Override
    public void show(SpatialQueryResult result) {

        NearestTrackResult res = (NearestTrackResult) result ;

        update(res);

        MainMapView mapView = activity.mapView;
        // Highlights the track and forces a redraw so the highlight appears at once.
        mapView.highlightedTrackDataSource.setTrackId(res.id);
        mapView.invalidate();

        behavior = BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Relies on behavior having been set by config or show first.
     */
    @Override
    public void hide() {
        MainMapView mapView = activity.mapView;
        mapView.highlightedTrackDataSource.setTrackId(null);
        mapView.invalidate();
        
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void updateLineStyle(LineStyle style) {
        // Icon is a 32 by 32 preview of the track's line style.
        binding.qrIcon.setImageDrawable(new BitmapDrawable(getResources(),  TrackLinePreview.makeIcon(getContext(), 32, 32, style)));
    }


    /**
     * Feeds the profile chart from parallel lists: dist in kilometres is converted to metres (2.5
     * gives 2500.0), alt is passed through, and the count comes from dist, so alt must be at least
     * as long. No map coordinates are given, so getPoint returns null.
     */
    static class ProfileAdapter implements RouteProfileView.Adapter {

        ProfileAdapter(TrackStatistics.ProfileData data) {
            this.data = data ;
        }

        @Override
        public double getDistance(int i) {
            return data.dist.get(i) * 1000.0;
        }

        @Override
        public Double getElevation(int i) {
            return data.alt.get(i);
        }

        @Override
        public GeoPoint getPoint(int i) {
            return null ;
        }

        @Override
        public int numPoints() {
            return data.dist.size();
        }

        TrackStatistics.ProfileData data ;
    }

}
