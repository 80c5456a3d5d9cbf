/*
 * Shows one dashboard reading, made of an icon, a caption and a formatted value, chosen by an
 * integer mode. The mode starts from the XML attribute and is replaced by any value saved under a
 * key built from the view's id, and every setPanelDisplay call saves it again. Callers push data
 * through update, updateLocation and updateMapCenter. Each of these changes the value only when
 * the current mode belongs to that source and otherwise does nothing, so all three can be called
 * without checking the mode first.
 */
package com.misanix.hellaspath.map.controls;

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

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.utils.Format;

import org.osmdroid.util.GeoPoint;

public class DashboardView extends LinearLayout {

    /**
     * Current display mode, one of the Dashboard.MODE_ constants; it decides which of the three
     * update methods changes the value text.
     */
    private int mode ;
    private boolean showCaption;

    protected SharedPreferences prefs;

    static final String KEY_PANEL = "pref.nav.dashboard.";

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DashboardView, 0, 0);

        // Indexes 0 and 1 are positions within R.styleable.DashboardView; the mode read here is
        // only a default that a saved preference overrides a few lines down.
        mode = a.getInt(0, 0);
        showCaption = a.getBoolean(1,  false);

        a.recycle();

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(infService);

        // The layout must be attached to this view before setPanelDisplay runs, because its
        // findViewById calls look up the icon, value and title children that this layout supplies.
        layoutInflater.inflate(R.layout.dashboard_view, this, true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The view must have an id declared in resources, since getResourceEntryName throws for an
        // unknown id. A view whose id entry is left would use pref.nav.dashboard.left, so each
        // panel keeps its own choice.
        String key = KEY_PANEL + getResources().getResourceEntryName(getId());

        mode = prefs.getInt(key, mode);

        ((TextView)findViewById(R.id.title)).setVisibility(showCaption ? VISIBLE : GONE);

        // Sets the icon, the caption and a placeholder value for the chosen mode, and writes the
        // mode back under the same key.
        setPanelDisplay(mode);
    }


    public void setPanelValue(CharSequence value) {
        ((TextView)findViewById(R.id.value)).setText(value);
    }

    public void setPanelCaption(CharSequence value) {
        ((TextView)findViewById(R.id.title)).setText(value);
    }

    /**
     * Switches the panel to a new mode. The old value is replaced with -- until the next matching
     * update arrives, and the mode is saved with apply, which writes asynchronously, so the next
     * view created with this id starts in it.
     */
    public void setPanelDisplay(int mode) {

        this.mode = mode;

        setPanelIcon(Dashboard.getDrawable(getContext(), this.mode));
        setPanelValue("--");
        setPanelCaption(Dashboard.getDisplayTitle(getContext(), this.mode));

        String key = KEY_PANEL + getResources().getResourceEntryName(getId());

        prefs.edit().putInt(key, mode).apply();
    }



    private void setPanelIcon(Drawable drawable) {
        ((ImageView)findViewById(R.id.icon)).setImageDrawable(drawable);
    }


    /**
     * Fills the value from track statistics for the stats-based modes only; GPS and map-centre
     * modes are left untouched.
     */
    public void update(TrackLogFilter.Stats stats) {

        switch (mode) {

            case Dashboard.MODE_MAX_ALTITUDE:
                setPanelValue(Format.altitude(getContext(), (float)stats.maxAltitude));
                break;
            case Dashboard.MODE_MIN_ALTITUDE:
                setPanelValue(Format.altitude(getContext(), (float)stats.minAltitude));
                break;
            case Dashboard.MODE_DISTANCE:
                setPanelValue(Format.distance(getContext(), (float)stats.cumDistance));
                break;
            case Dashboard.MODE_TIME_ELAPSED:
                setPanelValue(Format.durationShort(getContext(), (long)stats.cumTime));
                break;
            case Dashboard.MODE_SPEED:
                // Dividing by 3.6 treats stats.speed as km/h and passes m/s to Format.speed, the
                // unit Location.getSpeed hands the same formatter below; for example 36 km/h
                // becomes 10 m/s.
                setPanelValue(Format.speed(getContext(), (float)(stats.speed / 3.6)));
                break;
            case Dashboard.MODE_BEARING:
                setPanelValue(Format.bearing(getContext(), (float)stats.bearing));
                break;
            case Dashboard.MODE_ALTITUDE_GAIN:
                setPanelValue(Format.altitude(getContext(), (float)stats.elevationGain));
                break;
            case Dashboard.MODE_ALTITUDE_LOSS:
                setPanelValue(Format.altitude(getContext(), (float)stats.elevationLoss));
                break;
            default: break;
        }
    }

    /**
     * Live-fix modes: a fix that lacks speed, bearing or altitude shows -- instead of a stale
     * number. Current time ignores the location and reads the clock each time a fix arrives.
     */
    public void updateLocation(Location location) {

        switch (mode) {

            case Dashboard.MODE_GPS_SPEED:
                setPanelValue(location.hasSpeed() ? Format.speed(getContext(), location.getSpeed()) : "--");
                break;
            case Dashboard.MODE_GPS_BEARING:
                setPanelValue(location.hasBearing() ? Format.bearing(getContext(), location.getBearing()) : "--");
                break;
            case Dashboard.MODE_GPS_ALTITUDE:
                setPanelValue(location.hasAltitude() ? Format.altitude(getContext(), (float)location.getAltitude()) : "--");
                break;
            case Dashboard.MODE_CURRENT_TIME:
                long now = System.currentTimeMillis();
                setPanelValue(Format.date(getContext(), now));
                break;
            case Dashboard.MODE_GPS_COORDINATES:
                setPanelValue(CoordDisplay.formatCoords(location.getLatitude(),  location.getLongitude(), "\n"));
                break;

            case Dashboard.MODE_GPS_ACCURACY:
                setPanelValue(Format.distance(getContext(), location.getAccuracy()));
                break;

            default: break;
        }
    }

    /**
     * Handles the two modes tied to the map centre; the elevation is looked up in the DEM
     * interpolator at the centre point.
     */
    public void updateMapCenter(GeoPoint p) {
        DEMInterpolator demInterpolator = DEMInterpolator.getInstance(Application.getContext());

        switch (mode) {
            case Dashboard.MODE_GPS_COORDINATES_CENTER:
                setPanelValue(CoordDisplay.formatCoords(p.getLatitude(), p.getLongitude(), "\n"));
                break;
            case Dashboard.MODE_MAP_CENTER_ALTITUDE:
                Double elevation = demInterpolator.getElevation(p.getLatitude(), p.getLongitude(), true);
                // Elevations below zero are clamped, so -3.5 shows as 0; a null result shows --
                // instead.
                if (elevation != null)
                    elevation = Math.max(elevation, 0);

                setPanelValue(elevation != null ?  Format.altitude(getContext(), elevation.floatValue()) : "--");
                break;
            default: break;
        }
    }

    public int getPanelDisplay() {return mode;}
}
