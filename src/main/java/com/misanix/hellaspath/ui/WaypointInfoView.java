/*
 * Shows a waypoint's details in a vertical panel built from a layout resource: an HTML
 * description, coordinates, date, elevation and the owning track or route name. For track
 * waypoints it also shows a photo count and an audio clip, both read from the track log database.
 * Every constructor runs init to bind the child views, then one of three fill methods sets texts
 * and row visibility for its source. The same child views are reused, so any text or visibility a
 * fill method does not set keeps the value an earlier fill left.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/*
 * View for displaying basic information about a way point.
 */

public class WaypointInfoView extends LinearLayout {

    /**
     * Callback fired with the waypoint id when the photo-preview button of a track waypoint is
     * tapped.
     */
    public interface Listener {
        void onWPTPhotoPreview(long id);
    }

    private TextView descView;
    private TextView locView;
    private TextView dateView;
    private TextView eleView;
    private TextView trackView;
    MaterialButton photoPreview;
    AppCompatImageView deleteAudioBtn;
    ImageButton photoPreviewBtn;
    TableRow photosRow;
    TableRow audioRow;
    AudioPlayBackView audioPlayBackView;

    private View descContainer;
    /**
     * Stays null until setListener is called; the photo-preview click handler calls it directly.
     */
    private Listener listener = null;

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


    /**
     * Inflating with attachToRoot true adds the layout's children under this LinearLayout, which
     * is why findViewById on this view finds them; attrs is not read here.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_waypoint_info, this, true);

        descContainer = findViewById(R.id.wpt_details_desc_panel);
        descView = findViewById(R.id.wpt_desc);
        locView = findViewById(R.id.wpt_details_location_value);
        dateView = findViewById(R.id.wpt_details_date_value);
        eleView = findViewById(R.id.wpt_details_altitude_value);
        trackView = findViewById(R.id.wpt_details_track_value);
        photoPreview = findViewById(R.id.wpt_details_photos_preview);
        photosRow = findViewById(R.id.wpt_details_photos);

        audioRow = findViewById(R.id.wpt_details_audio);
        audioPlayBackView = findViewById(R.id.wpt_details_audio_play);
        deleteAudioBtn = findViewById(R.id.wpt_details_audio_delete);
    }

    /**
     * Replaces only the description: null or empty text hides the whole description panel instead
     * of showing a blank one, and other text is parsed as HTML.
     */
    public void updateDesc(String desc) {
        if (desc != null && !desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(desc));
        } else descContainer.setVisibility(View.GONE);
    }

    /**
     * Fills all rows for a waypoint that belongs to a track, querying the database for its photos
     * and audio by wpt.id on the calling thread.
     */
    public void fillFromTrackWaypoint(WayPoint wpt, String trackName) {

        if (wpt.desc != null && !wpt.desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(wpt.desc));
        } else descContainer.setVisibility(View.GONE);

        String locStr = CoordDisplay.getCoords(getContext(), wpt.lat, wpt.lon, ", "
        );

        locView.setText(locStr);

        // Without a timestamp the date text is left as it was, not cleared.
        if (wpt.hasTime()) {
            DateFormat df = DateFormat.getDateTimeInstance();
            String dateStr = df.format(new Date(wpt.ts));
            dateView.setText(dateStr);
        }

        // Elevation is likewise left unchanged when the waypoint has none.
        if (wpt.hasElevation()) {
            eleView.setText(Format.altitude(getContext(), wpt.ele));
        }

        trackView.setText(trackName);

        TrackLogDatabase tdb = TrackLogDatabase.getInstance(getContext());
        List<Attachment> photos = tdb.getPhotos(wpt.id);
        Attachment audio = tdb.getAudio(wpt.id);

        if (photos.size() > 0) {

            photosRow.setVisibility(View.VISIBLE);
            // The plural resource gets the count both as the quantity and as the format argument,
            // so 3 photos picks the plural form for 3 and inserts 3.
            String text = getResources().getQuantityString(R.plurals.photos_preview, photos.size(), photos.size());

            photoPreview.setText(text);
            photoPreview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the listener field at tap time, so a listener set after this fill is
                    // still used.
                    listener.onWPTPhotoPreview(wpt.id);
                }
            });
        } else photosRow.setVisibility(View.GONE);

        if (audio != null) {
            audioRow.setVisibility(View.VISIBLE);

            // Hands the stored file path of the clip to the playback view.
            audioPlayBackView.init(audio.path);

            deleteAudioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the waypoint's audio record, then hides the row so the deleted clip
                    // cannot be played from this panel.
                    TrackLogDatabase.getInstance(getContext()).deleteAudio(wpt.id);
                    audioRow.setVisibility(View.GONE);

                }
            });
        } else audioRow.setVisibility(View.GONE);
    }

    /**
     * Fills the panel for a point of interest, which has no timestamp, photos or audio, so those
     * parts are hidden.
     */
    public void fillFromPOI(POI poi, String trackName) {
        if (poi.desc != null && !poi.desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(poi.desc));
        } else descContainer.setVisibility(View.GONE);

        // POI coordinates come from a coordinate object rather than separate lat and lon fields.
        String locStr = CoordDisplay.getCoords(getContext(), poi.coords.getLatitude(), poi.coords.getLongitude(), ", "
        );

        locView.setText(locStr);

        // The date view itself is hidden here, while the waypoint fills only set its text.
        dateView.setVisibility(View.GONE);

        // Unlike the waypoint fills, a missing elevation clears the old value to an empty string.
        if (poi.ele != null) {
            eleView.setText(Format.altitude(getContext(), poi.ele));
        } else eleView.setText("");

        trackView.setText(trackName);

        photosRow.setVisibility(View.GONE);

        audioRow.setVisibility(View.GONE);

        // the button is never bound from the layout
        if (photoPreviewBtn != null) photoPreviewBtn.setVisibility(View.GONE);
        // Clears the photo count label so no earlier count remains on the hidden row.
        photoPreview.setText(null);

    }
    /**
     * Fills the panel for a waypoint of a route, which shows no photos or audio; the route name
     * goes into the same field that shows a track name.
     */
    public void fillFromRouteWaypoint(WayPoint wpt, String routeName) {

        photosRow.setVisibility(View.GONE);

        if (wpt.desc != null && !wpt.desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(wpt.desc));
        } else descContainer.setVisibility(View.GONE);

        String locStr = CoordDisplay.getCoords(getContext(), wpt.lat, wpt.lon, ", "
        );

        locView.setText(locStr);

        if (wpt.hasTime()) {
            DateFormat df = DateFormat.getDateTimeInstance();
            String dateStr = df.format(new Date(wpt.ts));
            dateView.setText(dateStr);
        }

        if (wpt.hasElevation()) {
            eleView.setText(Format.altitude(getContext(), wpt.ele));
        }

        trackView.setText(routeName);

        photosRow.setVisibility(View.GONE);

        audioRow.setVisibility(View.GONE);

    }

    /**
     * Sets the callback used by photo-preview taps and replaces any earlier one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
