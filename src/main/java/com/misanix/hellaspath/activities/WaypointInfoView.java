/*
 * Shows the details of a track waypoint, a route waypoint or a point of interest in one vertical
 * layout inflated from view_waypoint_info during construction. Each fill method writes the
 * description, coordinates, optional time and elevation and a file name into the shared views, and
 * sets the photo row for its case. Track waypoints show a pluralised photo count and a preview
 * button that calls the Listener; POIs and route waypoints hide the row. Because the views are
 * reused, any field a fill method skips keeps its earlier text.
 */
package com.misanix.hellaspath.activities;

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

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

// view for showing the details of a WayPoint object

public class WaypointInfoView extends LinearLayout {

    private View descContainer;
    private TextView descView;
    private TextView locView;
    private TextView dateView;
    private TextView eleView;
    private TextView trackView;
    TableRow photosRow;
    TextView photoPreview;
    ImageButton photoPreviewBtn;

    /**
     * The preview button set up in fillFromTrackWaypoint calls this, so setListener must be given
     * a listener before that button is tapped.
     */
    private Listener listener = null;

    /**
     * Receives the id of the waypoint whose photos should be previewed.
     */
    public interface Listener {
        void onPhotoPreview(long id);
    }


    /**
     * A null or "" description sets the panel to GONE; any other text is parsed as HTML.
     */
    public void updateDesc(String desc) {
        if ( desc == null || desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(desc));
        }
    }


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
     * Attaching the inflated layout to this view lets the findViewById calls below find its
     * children; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_waypoint_info, this, true);

        descContainer = findViewById(R.id.wpt_details_desc_panel);
        descView = findViewById(R.id.wpt_desc);

        locView = findViewById(R.id.wpt_details_location_value);
        dateView = findViewById(R.id.wpt_details_date_value);
        eleView = findViewById(R.id.wpt_details_altitude_value);
        trackView = findViewById(R.id.wpt_details_track_value);
        photoPreview = findViewById(R.id.wpt_details_photos_preview);
        photoPreviewBtn = findViewById(R.id.photo_preview_btn);
        photosRow = findViewById(R.id.wpt_details_photos);

    }


    /**
     * attachments must be non-null, since its size decides whether the photo row is shown and
     * picks the plural form.
     */
    public void fillFromTrackWaypoint(WayPoint wpt, String filename, List<Attachment> attachments) {

        if ( wpt.desc == null || wpt.desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(wpt.desc));
        }

        String coords = CoordDisplay.getCoords(getContext(), wpt.lat, wpt.lon, ", ") ;
        locView.setText(coords);

        // ts is taken as milliseconds since the epoch and formatted in the default locale's
        // date-time style; without a time, the date view keeps its previous text.
        if ( wpt.hasTime() ) {
            DateFormat dateFormatter = DateFormat.getDateTimeInstance();
            String dateTimeStr = dateFormatter.format(new Date(wpt.ts.longValue())) ;
            dateView.setText(dateTimeStr);
        }

        if ( wpt.hasElevation() )
            eleView.setText( Format.altitude(getContext(), wpt.ele.floatValue()));

        trackView.setText(filename);


        // Example: 3 attachments selects the photos_preview quantity string for 3 and passes 3 as
        // its format argument; 0 attachments hides the row and the button and clears the text.
        photosRow.setVisibility(View.VISIBLE);
        if (attachments.isEmpty()) {
            photosRow.setVisibility(View.GONE);
            photoPreviewBtn.setVisibility(View.GONE);
            photoPreview.setText(null);
        }else {
            photosRow.setVisibility(View.VISIBLE);

            photoPreviewBtn.setVisibility(View.VISIBLE);
            photosRow.setVisibility(View.VISIBLE);
            String photoText = getResources().getQuantityString(R.plurals.photos_preview, attachments.size(),
                    attachments.size());

            photoPreview.setText(photoText
            );
        }

        // The listener field is read at click time, so a listener set after filling is still used;
        // it gets this waypoint's id.
        photoPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                listener.onPhotoPreview(wpt.id) ;
            }
        });

    }

    /**
     * The date view is set to GONE here, and no fill method sets it back to visible. The photo row
     * and button are hidden and the preview text is cleared.
     */
    public void fillFromPOI(POI poi, String filename) {

        if ( poi.desc == null || poi.desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(poi.desc));
        }

        String coords = CoordDisplay.getCoords(getContext(), poi.coords.getLatitude(), poi.coords.getLongitude(), ", ") ;
        locView.setText(coords);

        dateView.setVisibility(View.GONE);

        // With no elevation the altitude view keeps its previous text.
        if ( poi.ele != null )
            eleView.setText( Format.altitude(getContext(), poi.ele.floatValue()));

        trackView.setText(filename);


        photosRow.setVisibility(View.VISIBLE);
        photosRow.setVisibility(View.GONE);
        photoPreviewBtn.setVisibility(View.GONE);
        photoPreview.setText(null);




    }

    /**
     * Only the photo row is hidden here; the preview button's visibility and the date view's
     * visibility stay as an earlier fill left them.
     */
    public void fillFromRouteWaypoint(WayPoint wpt, String filename) {

        photosRow.setVisibility(View.GONE);

        if ( wpt.desc == null || wpt.desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(wpt.desc));
        }

        String coords = CoordDisplay.getCoords(getContext(), wpt.lat, wpt.lon, ", ") ;
        locView.setText(coords);

        // Same timestamp handling as for track waypoints: milliseconds since the epoch, shown in
        // the default locale's date-time style.
        if ( wpt.hasTime() ) {
            DateFormat dateFormatter = DateFormat.getDateTimeInstance();
            String dateTimeStr = dateFormatter.format(new Date(wpt.ts.longValue())) ;
            dateView.setText(dateTimeStr);
        }

        if ( wpt.hasElevation() )
            eleView.setText( Format.altitude(getContext(), wpt.ele.floatValue()));

        trackView.setText(filename);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
