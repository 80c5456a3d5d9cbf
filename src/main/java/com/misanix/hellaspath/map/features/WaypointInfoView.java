/*
 * Compound view that lays out what is known about one waypoint: coordinates, altitude, track,
 * date, HTML description, photo thumbnails and an audio clip. fillFromWaypoint is the entry point;
 * it sets the simple rows and then calls the description, photo and audio helpers. Each helper
 * hides its section when there is nothing to show. Photos are laid out only after the row has a
 * width, so the thumbnails fit one line and the last visible one shows how many remain. Clicks go
 * to the host MapActivity, which must be the context the view is created with.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.ViewWaypointInfoBinding;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.CoordinatesDialog;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows waypoint details
 */

public class WaypointInfoView extends LinearLayout {

    private ViewWaypointInfoBinding binding ;
    private MapActivity activity ;

    /**
     * Null or empty text hides the whole description block; otherwise the text is rendered as
     * HTML.
     */
    void updateDescription(String desc) {

        if ( desc == null || desc.isEmpty() )
            binding.poiDetailsDescriptionLayout.setVisibility(View.GONE);
        else {
            binding.poiDetailsDescriptionLayout.setVisibility(View.VISIBLE);
            binding.poiDetailsDescription.setText(Html.fromHtml(desc));
        }
    }
    private static final int thumbnailSize = 120 ; // in density independent pixels
    /**
     * Rebuilds the row from scratch with at most maxCount thumbnails, each loaded by Glide as a
     * center-cropped square of thumbnailSize dp.
     */
    private void populateThumbnails(long wptId, List<Attachment> photos, int maxCount) {

        binding.poiDetailsPhotosRow.removeAllViews();
        int total = photos.size();

        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 this is 240 px, the same size used when maxCount was computed.
        int size = (int)(density * thumbnailSize);

        for (int j = 0; j < Math.min(total, maxCount); j++) {

            View thumbItem = LayoutInflater.from(getContext())
                    .inflate(R.layout.photo_preview_item, binding.poiDetailsPhotosRow, false);

            AppCompatImageView thumbnail = thumbItem.findViewById(R.id.photo_thumbnail);
            TextView countOverlay = thumbItem.findViewById(R.id.photo_count_overlay);

            Glide.with(this)
                    .load(photos.get(j).path)
                    .centerCrop()
                    .override(size, size)
                    .into(thumbnail);

            // When photos overflow, the last tile carries a count covering itself and all hidden
            // photos: 7 photos with maxCount 4 show tiles 0 to 3, with "+4" on the fourth.
            if (j == maxCount - 1 && total > maxCount) {
                countOverlay.setVisibility(View.VISIBLE);
                countOverlay.setText("+" + (total - (maxCount - 1)));
            } else {
                countOverlay.setVisibility(View.GONE);
            }

            // Copied into a final local so each click opens the preview at its own photo index.
            final int photoIndex = j;
            thumbItem.setOnClickListener(v -> activity.onWPTPhotoPreview(wptId, photoIndex));

            binding.poiDetailsPhotosRow.addView(thumbItem);
        }
    }

    /**
     * Loads the waypoint's photos and defers building thumbnails until layout gives the section a
     * usable width.
     */
    public void updatePhotos(final long wptId) {

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;
        List<Attachment> photos = db.getPhotos(wptId);

        if ( photos.isEmpty() ) {
            binding.poiDetailsPhotosLayout.setVisibility(View.GONE);
        } else {
            binding.poiDetailsPhotosLayout.setVisibility(View.VISIBLE);

            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int availableWidth = binding.poiDetailsPhotosLayout.getWidth()
                            - binding.poiDetailsPhotosRow.getPaddingLeft()
                            - binding.poiDetailsPhotosRow.getPaddingRight();

                    // Before measurement the width can be 0 or less; returning keeps the listener
                    // registered for a later pass.
                    if (availableWidth <= 0) return;

                    // Removed once a width is known, so the thumbnails are built only once per
                    // call.
                    binding.poiDetailsPhotosRow.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);

                    float density = getResources().getDisplayMetrics().density;
                    int margin = (int)(density * 8); // ~8dp spacing
                    // Each slot is a thumbnail plus about 8 dp. At density 2.0 that is 256 px, so
                    // 1000 px of width gives 3 thumbnails, and maxCount never drops below 1.
                    int itemSize = (int) (density * thumbnailSize) + margin;
                    int maxCount = Math.max(1, availableWidth / itemSize);

                    populateThumbnails(wptId, photos, maxCount);
                }
            };
            binding.poiDetailsPhotosRow.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            // Forces a layout pass so the listener fires even if nothing else changes.
            binding.poiDetailsPhotosRow.requestLayout();
        }
    }

    /**
     * Shows the waypoint's stored audio with a player and a delete button, or hides the section
     * when there is none.
     */
    public void updateAudio(final long wptId) {

        TrackLogDatabase db = TrackLogDatabase.getInstance(getContext()) ;
        Attachment audio = db.getAudio(wptId) ;
        if ( audio != null ) {
            binding.poiDetailsAudioLayout.setVisibility(View.VISIBLE);
            binding.poiDetailsAudioPlay.init(audio.path);
            binding.poiDetailsAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting hides the section at once without reloading the waypoint.
                    db.deleteAudio(wptId);
                    binding.poiDetailsAudioLayout.setVisibility(View.GONE);
                }
            });
        } else binding.poiDetailsAudioLayout.setVisibility(View.GONE);
    }

    /**
     * Coordinates are joined with ", ", and the coordinates button opens a dialog for the same lat
     * and lon.
     */
    public void fillFromWaypoint(WayPoint wpt, String trackName) {
        String coordsstr = CoordDisplay.formatCoords(wpt.lat,  wpt.lon, ", ") ;
        binding.poiDetailsLocationValue.setText(coordsstr);

        binding.coordinatesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoordinatesDialog.newInstance(wpt.lat, wpt.lon)
                        .show(activity.getSupportFragmentManager(), "coordinates") ;
            }
        });

        // use native altitude or sample if missing
        if ( wpt.ele != null )
            binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), wpt.ele.floatValue())) ;
        else {
            // With no stored elevation the altitude is sampled at the waypoint's position; "--" is
            // shown when no sample is available.
            Double sample = AltitudeProvider.getInstance().sample(wpt.lat, wpt.lon);
            if (sample != null) {
                binding.poiDetailsAltitudeValue.setText(Format.altitude(getContext(), sample.floatValue()));
            } else binding.poiDetailsAltitudeValue.setText("--");
        }

        binding.poiDetailsTrackValue.setText(trackName);

        // Date reads ts as epoch milliseconds; a missing timestamp hides the date row.
        if ( wpt.ts != null) {
            Date date = new Date(wpt.ts) ;
            // Formatted in the application's locale as day, short month, year and 24-hour time
            // with seconds.
            String dateStr = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Application.getLocale()).format(date) ;
            binding.poiDetailsDateLayout.setVisibility(View.VISIBLE);
            binding.poiDetailsDate.setText(dateStr);
        } else {
            binding.poiDetailsDateLayout.setVisibility(View.GONE);
        }

        // Each helper sets its own section's visibility, so a reused view hides the sections the
        // new waypoint lacks.
        updateDescription(wpt.desc);
        updatePhotos(wpt.id);
        updateAudio(wpt.id);


    }

    /**
     * Every constructor funnels into init, which inflates the layout into this view.
     */
    public WaypointInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public WaypointInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WaypointInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WaypointInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        binding = ViewWaypointInfoBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true) ;

        // This cast fails unless the view is created with a MapActivity context, which the click
        // handlers call into.
        activity = (MapActivity) context ;

    }
}
