/*
 * Shows a point of interest's details in a vertical, centred layout inflated from view_poi_info by
 * init, which every constructor calls so the child view fields are set before any fill method
 * runs. fillFromPOI writes the description, coordinates, elevation and folder name into those
 * views, and updateDesc can later replace the description on its own. Description text is rendered
 * as HTML, and a null or empty description hides its whole panel instead of leaving a blank row.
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
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

// view for showing the details of a POI object

public class POIInfoView extends LinearLayout {

    private View descContainer;
    private TextView descView;
    private TextView locView;
    private TextView eleView;
    private TextView folderView;
    TableRow photosRow;
    TextView photoPreview;
    ImageButton photoPreviewBtn;

    /**
     * Stays null until setListener is given one.
     */
    private Listener listener = null;

    /**
     * Callback that receives the id of the item whose photos should be previewed.
     */
    public interface Listener {
        void onPhotoPreview(long id);
    }


    /**
     * A null or "" description sets the panel to GONE, so it takes no space; any other text is
     * parsed as HTML before display.
     */
    public void updateDesc(String desc) {
        if ( desc == null || desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(desc));
        }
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

    /**
     * Inflating with this view as parent and attaching it lets the findViewById calls below find
     * the inflated children; attrs is accepted but not read.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_poi_info, this, true);

        descContainer = findViewById(R.id.poi_details_desc_panel);
        descView = findViewById(R.id.poi_desc);

        locView = findViewById(R.id.poi_details_location_value);
        eleView = findViewById(R.id.poi_details_altitude_value);
        folderView = findViewById(R.id.poi_details_folder_value);
        photoPreview = findViewById(R.id.wpt_details_photos_preview);
        photoPreviewBtn = findViewById(R.id.photo_preview_btn);
        photosRow = findViewById(R.id.wpt_details_photos);

    }


    /**
     * poi and poi.coords must be non-null. When poi.ele is null the altitude view is not written,
     * so it keeps whatever text it had before, for example from an earlier fill.
     */
    public void fillFromPOI(POI poi, String folder) {

        if ( poi.desc == null || poi.desc.isEmpty() ) {
            descContainer.setVisibility(View.GONE);
        } else {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText( Html.fromHtml(poi.desc));
        }

        // Latitude and longitude are formatted by CoordDisplay and joined with ", ".
        String coords = CoordDisplay.getCoords(getContext(), poi.coords.getLatitude(), poi.coords.getLongitude(), ", ") ;
        locView.setText(coords);

        if ( poi.ele != null )
            eleView.setText( Format.altitude(getContext(), poi.ele.floatValue()));


        folderView.setText(folder);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
