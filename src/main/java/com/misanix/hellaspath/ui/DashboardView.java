/*
 * Shows one dashboard mode in a panel as an icon plus a value text. The mode comes from the first
 * styled attribute and is then replaced by any value saved in default preferences under
 * "pref.nav.dashboard." plus the view's id entry name. setPanelDisplay writes the value back to
 * that key. Three update methods take data from different sources: track stats, a GPS Location,
 * and the map center. Each writes the value only when the current mode belongs to that source and
 * otherwise leaves the text unchanged.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.model.TrackLogFilter;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class DashboardView extends LinearLayout {

    /**
     * This prefix combined with the id entry name gives each panel its own saved mode.
     */
    static final String KEY_PANEL = "pref.nav.dashboard.";

    protected SharedPreferences prefs;

    private int mode;

    public DashboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Load attributes

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DashboardView, 0, 0);

        // Index 0 is the first attribute in the DashboardView styleable. The default 0 is
        // MODE_MAX_ALTITUDE.
        mode = a.getInt(0, 0);

        a.recycle();

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dashboard_view, this, true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());


        // The view needs an id defined in resources, because getResourceEntryName throws
        // Resources.NotFoundException for an id it cannot resolve.
        String key = KEY_PANEL + getResources().getResourceEntryName(getId());

        // A saved choice takes precedence over the XML attribute.
        mode = prefs.getInt(key, mode);

        // This writes the mode straight back, so after construction the preference always holds a
        // value for this panel.
        setPanelDisplay(mode);

    }

    public DashboardView(Context context) {
        this(context, null);
    }

    public void setPanelValue(CharSequence value) { ((TextView)findViewById( R.id.value)).setText(value); }


    /**
     * Sets the icon, clears the value to "--" until the next matching update arrives, and saves
     * the choice under the same key the constructor reads.
     */
    public void setPanelDisplay(int mode) {
        this.mode = mode ;

        setPanelIcon( Dashboard.getDrawable( getContext(), mode) );
        setPanelValue("--");

        String key = KEY_PANEL + getResources().getResourceEntryName(getId());

        prefs.edit().putInt(key, mode).apply();

    }

    private void setPanelIcon(Drawable icon) {
        ((ImageView)findViewById( R.id.icon)).setImageDrawable(icon);
    }


    /**
     * Only recording modes respond here. Speed is divided by 3.6 to turn km/h into m/s, the unit
     * Location.getSpeed passes to Format.speed in updateLocation, so 36 becomes 10.
     */
    public void update(TrackLogFilter.Stats stats) {
        switch ( mode ) {
            case Dashboard.MODE_MAX_ALTITUDE:
                setPanelValue(Format.altitude(getContext(), (float)stats.maxAltitude)) ;
                break;
            case Dashboard.MODE_MIN_ALTITUDE:
                setPanelValue(Format.altitude(getContext(), (float)stats.minAltitude)) ;
                break;
            case Dashboard.MODE_DISTANCE:
                setPanelValue(Format.distance(getContext(), (float)stats.cumDistance)) ;
                break;
            case Dashboard.MODE_TIME_ELAPSED:
                setPanelValue(Format.durationShort(getContext(), (long)stats.cumTime)) ;
                break;
            case Dashboard.MODE_SPEED:
                setPanelValue(Format.speed(getContext(), (float)(stats.speed / 3.6))) ;
                break;
            case Dashboard.MODE_BEARING:
                setPanelValue(Format.bearing(getContext(), (float)stats.bearing)) ;
                break;
            case Dashboard.MODE_ALTITUDE_GAIN:
                setPanelValue(Format.altitude(getContext(), (float)stats.elevationGain)) ;
                break;
            case Dashboard.MODE_ALTITUDE_LOSS:
                setPanelValue(Format.altitude(getContext(), (float)stats.elevationLoss)) ;
                break;
            default:
                break;
        }
    }

    /**
     * Shows "--" when the location lacks altitude, speed or bearing. Current time comes from the
     * system clock, not from the location's timestamp.
     */
    public void updateLocation( Location location) {
        switch ( mode ) {
            case Dashboard.MODE_GPS_ALTITUDE:
                setPanelValue( location.hasAltitude() ? Format.altitude(getContext(), (float)location.getAltitude() ) : "--"  );
                break;
            case Dashboard.MODE_CURRENT_TIME:
                long time = System.currentTimeMillis();
                setPanelValue( Format.date(getContext(), time)  );
                break;
            case Dashboard.MODE_GPS_SPEED:
                setPanelValue( location.hasSpeed() ? Format.speed( getContext(), location.getSpeed() ) : "--" );
                break;
            case Dashboard.MODE_GPS_BEARING:
                setPanelValue( location.hasBearing() ? Format.bearing( getContext(), location.getBearing() ) : "--" );
                break;
            case Dashboard.MODE_GPS_ACCURACY:
                setPanelValue( Format.distance( getContext() , location.getAccuracy() ));
                break;
            case Dashboard.MODE_GPS_COORDINATES:
                setPanelValue( CoordDisplay.getCoords( getContext(), location.getLatitude(), location.getLongitude(), "\n") );
                break;
            default:
                break;
        }

    }
    /**
     * For the map-center altitude mode, the DEM elevation is read at the center point. A negative
     * result is clamped to 0, so -3.2 shows as 0, and a null result shows "--".
     */
    public void updateMapCenter( GeoPoint center) {
        DEMInterpolator interpolator = DEMInterpolator.getInstance(Application.getContext());

        switch ( mode ) {
            case Dashboard.MODE_MAP_CENTER_ALTITUDE:
                Double zz = interpolator.getElevation(center.getLatitude(), center.getLongitude(), true);
                if ( zz != null ) zz = Math.max(zz, 0.0);
                setPanelValue( zz != null ? Format.altitude(getContext(), zz.floatValue() ) : "--"  );
                break;
            case Dashboard.MODE_GPS_COORDINATES_CENTER:
                setPanelValue( CoordDisplay.getCoords( getContext(), center.getLatitude(), center.getLongitude(), "\n") );
                break;
            default:
                break;
        }
    }

    /**
     * Returns the mode code last set by the constructor or setPanelDisplay.
     */
    public int getPanelDisplay() { return mode; }

}
