/*
 * Compound view that shows the current location fix. It inflates gps_status_view into itself,
 * caches its text views, and shows a message until updateLocation is first called. Each update
 * hides the message and always rewrites latitude and longitude. Accuracy and altitude are
 * rewritten only when the fix carries them, so otherwise the earlier values stay on screen.
 */
package com.misanix.hellaspath.location;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

public class GPSStatusView extends LinearLayout {

    private TextView latView ;
    private TextView lonView ;
    private TextView accuracyView ;
    private TextView altitudeView ;
    private TextView satellitesView ;
    private TextView msg;

    public GPSStatusView(Context context) {
        super(context);
        create(context);
    }

    public GPSStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public GPSStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context);
    }

    public GPSStatusView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        create(context);
    }

    /**
     * All four constructors use this method. Passing true to inflate attaches the layout to this
     * LinearLayout, so the findViewById calls below find its children.
     */
    private void create(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gps_status_view, this, true);

        latView = findViewById(R.id.latitude);
        lonView = findViewById(R.id.longitude);
        accuracyView = findViewById(R.id.accuracy);
        altitudeView = findViewById(R.id.altitude);

        msg = findViewById(R.id.msg);
        msg.setVisibility(VISIBLE);
    }

    /**
     * Latitude and longitude go through CoordDisplay, while accuracy and altitude go through
     * Format with this view's context.
     */
    public void updateLocation(Location location ) {
        msg.setVisibility(GONE);

        latView.setText(CoordDisplay.getLatitude(location.getLatitude()));
        lonView.setText(CoordDisplay.getLongitude(location.getLongitude()));

        if ( location.hasAccuracy() ) {
            CharSequence acc = Format.accuracy(getContext(), location.getAccuracy());
            accuracyView.setText(acc);
        }

        if ( location.hasAltitude() ) {
            CharSequence alt = Format.altitude(getContext(), (float)location.getAltitude());
            altitudeView.setText(alt);
        }
    }

    public void updateSatellites( long inUse, long inView ) {
    }

}
