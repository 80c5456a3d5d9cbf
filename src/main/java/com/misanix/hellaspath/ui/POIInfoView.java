/*
 * Shows the details of one point of interest: description, coordinates, elevation, folder, and
 * rows for attached photos and audio. init inflates the layout into this vertical LinearLayout and
 * caches the child views. fillFromPOI then fills them from the POI and looks up its attachments in
 * UserPOIDatabase. Photo preview taps are passed to the Listener, while audio deletion is handled
 * here against the database. Each section is hidden or cleared when it has nothing to show, so a
 * reused view does not keep values from a previous POI.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.UserPOIDatabase;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.List;

public class POIInfoView extends LinearLayout {
    private View descContainer ;
    private TextView descView  ;
    private TextView locView ;
    private TextView eleView ;
    private TextView folderView ;
    TableRow photosRow, audioRow ;
    MaterialButton photoPreview ;
    AudioPlayBackView audioPlayBackView ;

    /**
     * Replaces only the description, using the same rule as fillFromPOI: null or empty hides the
     * panel, otherwise the text is rendered as HTML.
     */
    public void updateDesc(String desc) {
        if (desc != null && !desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(desc));
        }
        else
            descContainer.setVisibility(View.GONE);
    }

    /**
     * Callbacks for actions on a POI, each identified by the POI's id.
     */
    public interface Listener {
        void onPOIPhotoPreview(long poi) ;
        void onPOIAudioPlay(long poi) ;
        void onPOIAudioDelete(long poi);
    }

    public POIInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public POIInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public POIInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public POIInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    AppCompatImageView deleteAudioBtn ;

    private void init(Context context, AttributeSet attrs) {

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        mInflater.inflate(R.layout.view_poi_info, this, true);

        descContainer = findViewById(R.id.poi_details_desc_panel) ;
        descView = (TextView) findViewById(R.id.poi_desc);

        locView = findViewById(R.id.poi_details_location_value) ;
        eleView = findViewById(R.id.poi_details_altitude_value) ;
        folderView = findViewById(R.id.poi_details_folder_value) ;

        photoPreview = findViewById(R.id.poi_details_photos_preview);
        photosRow = findViewById(R.id.poi_details_photos) ;

        audioRow = findViewById(R.id.poi_details_audio) ;
        audioPlayBackView = findViewById(R.id.poi_details_audio_play) ;
        deleteAudioBtn = findViewById(R.id.poi_details_audio_delete) ;


    }


    private Listener listener = null ;

    public void fillFromPOI(POI poi, String folder) {

        if (poi.desc != null && !poi.desc.isEmpty()) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(poi.desc));
        }
        else
            descContainer.setVisibility(View.GONE);


        // Latitude and longitude are formatted with a comma and a space between them.
        String coordsStr = CoordDisplay.getCoords(getContext(), poi.coords.getLatitude(), poi.coords.getLongitude(), ", ");
        locView.setText(coordsStr);

        // Elevation is optional; clearing the text keeps an earlier POI's value from showing.
        if(poi.ele != null)
            eleView.setText(Format.altitude(getContext(), poi.ele.floatValue()));
        else
            eleView.setText("");

        folderView.setText(folder);

        // populate photos section

        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext()) ;

        // Both lookups run on every fill; audio is a single attachment or null.
        List<Attachment> photos = db.getPhotos(poi.id) ;
        Attachment audio = db.getAudio(poi.id) ;

        if(photos.size() > 0) {
            photosRow.setVisibility(VISIBLE);
            // The count both picks the plural form and fills the format argument, so 3 photos uses
            // the form for 3 with 3 substituted.
            String text = getResources().getQuantityString(R.plurals.photos_preview, photos.size(), photos.size()) ;
            photoPreview.setText(text);
            photoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener is called without a null check, so setListener must run before this
                    // button can be tapped.
                    listener.onPOIPhotoPreview(poi.id);
                }
            });
        }
        else photosRow.setVisibility(GONE);

        if(audio != null) {
            audioRow.setVisibility(VISIBLE) ;
            // The playback view is pointed at the stored audio file path.
            audioPlayBackView.init(audio.path) ;
            deleteAudioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Deletes the audio record straight from the database and hides the row,
                   // without calling the listener.
                   UserPOIDatabase.getInstance(getContext()).deleteAudio(poi.id);
                   audioRow.setVisibility(View.GONE);
                }
            });
        }
        else audioRow.setVisibility(GONE);

    }

    public void setListener(Listener listener) {
        this.listener = listener ;
    }
}
