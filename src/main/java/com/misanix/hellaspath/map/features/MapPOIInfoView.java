/*
 * Compound view showing details of a point of interest: coordinates, elevation, municipality,
 * prefecture and an optional Wikipedia link button. Every constructor goes through init, which
 * inflates the layout into this view and caches the child views. fillFromPOI then fills them from
 * a MapPOI. It can be called again for another POI, because each field is either set or cleared on
 * each call. Elevation comes from the POI's "ele" tag when present, otherwise from
 * AltitudeProvider sampled at the POI's coordinates.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MapPOI;
import com.misanix.hellaspath.utils.AltitudeProvider;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.apache.commons.lang3.StringUtils;

public class MapPOIInfoView extends LinearLayout {

    /**
     * Looked up once in init, so they are non-null after any constructor.
     */
    private TextView locView, eleView, municView, prefView;
    MaterialButton linkButton ;
    /**
     * Set by fillFromPOI and read by the button's click handler only when the click happens.
     */
    String linkUrl ;

    public MapPOIInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public MapPOIInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MapPOIInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MapPOIInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout, so
     * findViewById on this view finds them.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_map_poi_info, this, true);

        locView = findViewById(R.id.poi_details_location_value) ;
        eleView = findViewById(R.id.poi_details_altitude_value) ;
        linkButton = findViewById(R.id.poi_link_button);
        municView = findViewById(R.id.poi_details_municipality) ;
        prefView = findViewById(R.id.poi_details_prefecture);

    }

    static String getWikipediaUrl(String tag) {
    // "en:<article_name>"
        return "https://" + tag.substring(0, 2) + ".wikipedia.org/wiki/" + tag.substring(3);
    }
    
    public void fillFromPOI(MapPOI poi) {

        String str = CoordDisplay.getCoords(getContext(), poi.coords.getLatitude(), poi.coords.getLongitude(), ", ") ;
        locView.setText(str);

        if ( poi.attrs.containsKey("ele") ) {
            // The "ele" value must parse as a float; otherwise the text is cleared.
            try {
                float ele = Float.parseFloat(poi.attrs.get("ele"));
                eleView.setText(Format.altitude(getContext(), ele));
            } catch (NumberFormatException e) {
                eleView.setText("");
            }
        }
        else {
            AltitudeProvider provider = AltitudeProvider.getInstance();
            // sample returns null when no altitude is known at the point, which leaves the field
            // blank.
            Double h = provider.sample(poi.coords.getLatitude(), poi.coords.getLongitude());
            if ( h != null )
                eleView.setText(Format.altitude(getContext(), h.floatValue()));
            else
                eleView.setText("");
        }

        if ( poi.attrs.containsKey("wikipedia") ) {

            // When the tag is absent, linkUrl keeps the previous POI's value, but the button is
            // hidden so it can't be clicked.
            linkUrl = poi.attrs.get("wikipedia") ;
            linkButton.setVisibility(View.VISIBLE);
        }
        else
            linkButton.setVisibility(View.GONE);

        // The listener is replaced on every fill. It reads linkUrl at click time, so it always
        // opens the most recently filled POI's link.
        linkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getWikipediaUrl(linkUrl));
                Intent msg = new Intent(Intent.ACTION_VIEW, uri) ;
                getContext().startActivity(msg);
            }
        });

        // isEmpty treats null and "" alike, so text left over from a previous POI is cleared in
        // both cases.
        if ( !StringUtils.isEmpty(poi.munic) )
            municView.setText(poi.munic);
        else
            municView.setText("");

        if ( !StringUtils.isEmpty(poi.pref) )
            prefView.setText(poi.pref);
        else
            prefView.setText("");
    }
}
