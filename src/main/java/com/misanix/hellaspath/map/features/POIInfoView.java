/*
 * Shows the details of a stored user POI in an inflated layout: HTML description, formatted
 * coordinates, altitude, folder name, and photo and audio rows that appear only when the database
 * holds such attachments. Every constructor runs init, which inflates the layout and caches its
 * child views, so fillFromPOI can be called any time after construction. A photo preview click is
 * passed to the Listener with the POI id, so setListener must be called first or the click throws
 * NullPointerException. Deleting audio is handled here directly: the record is removed from the
 * database and the row hidden.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.AudioPlayBackView;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.List;

public class POIInfoView extends LinearLayout {
    private TextView descView, locView, eleView, folderView;
    private Listener listener = null ;
    MaterialButton photoPreview;
    TableRow photosRow, audioRow;
    AudioPlayBackView audioPlayBackView;
    AppCompatImageView deleteAudioBtn;

    public interface Listener {
        void onPOIPhotoPreview(long id);
        void onPOIAudioPlay(long id);
        void onPOIAudioDelete(long id);
    }

    /**
     * A null or empty string hides the description; anything else is rendered as HTML.
     */
    public void updateDesc(String html) {
        if ( html != null && !html.isEmpty() ) {
            descView.setVisibility(VISIBLE);
            descView.setText(Html.fromHtml(html));
        }
        else
            descView.setVisibility(GONE);
    }

    public POIInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public POIInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public POIInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public POIInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Inflating with attach set to true makes the layout a child of this view, so findViewById on
     * this view finds its children.
     */
    private void init(Context context, AttributeSet attrs) {

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_poi_info, this, true);

        descView = findViewById(R.id.poi_desc) ;
        locView = findViewById(R.id.poi_details_location_value) ;
        eleView = findViewById(R.id.poi_details_altitude_value) ;
        folderView = findViewById(R.id.poi_details_folder_value) ;
        photoPreview = findViewById(R.id.poi_details_photos_preview) ;
        photosRow = findViewById(R.id.poi_details_photos) ;
        audioRow = findViewById(R.id.poi_details_audio) ;
        audioPlayBackView = findViewById(R.id.poi_details_audio_play);
        deleteAudioBtn = findViewById(R.id.poi_details_audio_delete);

    }

    public void fillFromPOI(POI poi, String folderName) {

        if (poi.desc != null && !poi.desc.isEmpty()) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(poi.desc));
        }
        else
            descView.setVisibility(View.GONE);

        String coords = CoordDisplay.formatCoords(poi.coords.getLatitude(), poi.coords.getLongitude(), ", ");
        locView.setText(coords);

        // Altitude is written only when present. Otherwise the view is cleared.
        if (poi.ele != null) {
            eleView.setText(Format.altitude(getContext(), poi.ele.floatValue()));
        } else {
            eleView.setText("");
        }

        folderView.setText(folderName);

        // Attachments are read from the database on every fill, so the rows reflect the current
        // state.
        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext()) ;

        List<Attachment> images = db.getPhotos(poi.id);
        Attachment audio = db.getAudio(poi.id);

        // The count chooses the plural form and is also passed as the format argument, so 3 photos
        // picks the "other" form filled with 3.
        if (images.size() > 0) {
            photosRow.setVisibility(View.VISIBLE);
            String txt =  getResources()
                    .getQuantityString(R.plurals.photos_preview, images.size(), images.size());
            photoPreview.setText(txt);
            // listener is read at click time, so it can be set after filling but must be set
            // before the click.
            photoPreview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPOIPhotoPreview(poi.id);
                }
            });
        } else {
            photosRow.setVisibility(View.GONE);
        }

        if (audio != null) {
            audioRow.setVisibility(View.VISIBLE);

            audioPlayBackView.init(audio.path);

            deleteAudioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the database record is deleted and the row hidden; the playback view
                    // stays initialized with the old path.
                    UserPOIDatabase.getInstance(getContext()).deleteAudio(poi.id);
                    audioRow.setVisibility(View.GONE);
                }
            });
        } else {
            audioRow.setVisibility(View.GONE);
        }
    }
}
