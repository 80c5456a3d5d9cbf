/*
 * Compound view that inflates a fixed layout and shows a location's coordinates, altitude, bearing
 * and speed, plus a satellite count. One fill overload takes a LocationData and formats each
 * present field with Format or CoordDisplay, adding "±" accuracy where known. The other fill
 * overload shows satellite counts. A null altitude, bearing or speed leaves that field's previous
 * text in place.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.LocationData;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.Locale;

public class LocationInfoView extends LinearLayout
{
    private TextView locView, eleView, bearingView, speedView, satellitesView;


    public LocationInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public LocationInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LocationInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Usable only on API 21 and above, where LinearLayout has this four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LocationInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Shared by every constructor; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs )
    {
        setOrientation(VERTICAL);
        setGravity( Gravity.CENTER );
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.view_location_info, this, true );

        locView = findViewById( R.id.loc_coords_value );
        eleView = findViewById( R.id.loc_altitude_value );
        bearingView = findViewById( R.id.loc_bearing_value );
        speedView = findViewById( R.id.loc_speed_value );

        satellitesView = findViewById(R.id.loc_satellites_value);
    }

    public void fill( LocationData location )
    {
        String text = CoordDisplay.formatCoords(location.coords.getLatitude(), location.coords.getLongitude(), ", ");

        // Accuracy, formatted as a distance, is appended in brackets after the coordinates only
        // when it is known.
        if ( location.accuracy != null )
            text += " " + "(±" + Format.distance(getContext(), location.accuracy) + ")";

        locView.setText(text);

        if ( location.altitude != null ) {
            CharSequence alt = Format.altitude(getContext(), location.altitude);
            // Vertical accuracy is bracketed after the altitude only when both values are present.
            StringBuffer buf = new StringBuffer(alt) ;
            if ( location.verticalAccuracy != null )
                buf.append(" (±" + Format.distance(getContext(), location.verticalAccuracy.floatValue()) + ")");
            eleView.setText( buf );
        }

        if ( location.bearing != null ) {
            String tempStr = Format.bearing(getContext(), location.bearing);
            bearingView.setText(tempStr );
        }

        if ( location.speed != null ) {
            CharSequence sp = Format.speed(getContext(), location.speed);
            speedView.setText(sp);
        }

    }

    /**
     * Shown as total/used, so 12 and 8 give "12/8". Locale.ROOT keeps ASCII digits whatever the
     * device locale. A negative total leaves the view unchanged.
     */
    public void fill(long satellites, long satUsed) {
        if(satellites >= 0 )
            satellitesView.setText( String.format(Locale.ROOT, "%d/%d", satellites, satUsed)  );
    }
}
