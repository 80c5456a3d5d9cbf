/*
 * Defines the integer codes for dashboard panel modes and maps each code to a title string, an
 * icon and a context group: recording stats, GPS/clock, or following (the fallback). It also
 * stores the list of modes for a named panel in shared preferences as a comma-separated string
 * under "pref.nav.dashboard.modes." plus the panel name. setPanelModes writes or removes that
 * string, and getPanelModes parses it and drops duplicates. Three array methods return the
 * selectable modes grouped and in display order.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Dashboard {
    /**
     * Mode codes are saved as plain ints in preferences, both in the panel mode lists and per
     * DashboardView, so renumbering them would change how stored settings are read.
     */
    public static final int MODE_MAX_ALTITUDE = 0 ;
    public static final int MODE_MIN_ALTITUDE = 1 ;
    public static final int MODE_DISTANCE = 2 ;
    public static final int MODE_TIME_ELAPSED = 3 ;
    public static final int MODE_SPEED = 4 ;
    public static final int MODE_BEARING = 5 ;
    public static final int MODE_ALTITUDE_GAIN = 6 ;
    public static final int MODE_ALTITUDE_LOSS = 7 ;
    public static final int MODE_DISTANCE_TO_DESTINATION = 8 ;
    public static final int MODE_TIME_TO_DESTINATION = 9 ;
    public static final int MODE_GPS_ALTITUDE = 10 ;
    public static final int MODE_CURRENT_TIME = 11 ;
    public static final int MODE_GPS_SPEED = 12 ;
    public static final int MODE_GPS_BEARING = 13 ;
    public static final int MODE_GPS_SATELLITES = 14 ;
    public static final int MODE_GPS_ACCURACY = 15 ;
    /**
     * MODE_BATTERY has an icon in getDrawable, but getDisplayTitle returns null for it, and
     * getModeContext places it in the following context.
     */
    public static final int MODE_BATTERY = 16 ;
    public static final int MODE_MAP_CENTER_ALTITUDE = 17 ;
    public static final int MODE_GPS_COORDINATES = 18 ;
    public static final int MODE_GPS_COORDINATES_CENTER = 19 ;
    public static final int MODE_SUNRISE = 20 ;
    public static final int MODE_SUNSET = 21 ;


    /**
     * Context codes are a separate numbering from mode codes, so the value 1 means GPS here but
     * MODE_MIN_ALTITUDE among the modes.
     */
    public static final int MODE_CONTEXT_GPS = 1;
    public static final int MODE_CONTEXT_RECORDING = 2;
    public static final int MODE_CONTEXT_FOLLOWING = 3;


    /**
     * This is the same prefix that DashboardView uses for its own per-panel mode key.
     */
    static final String KEY_PANEL = "pref.nav.dashboard.";
    static final String KEY_PANEL_MODES = "pref.nav.dashboard.modes.";
    /**
     * The recording and GPS variants of speed share one title, and so do the two bearing variants.
     * Any code without a case, such as 16 or a code above 21, returns null.
     */
    public static String getDisplayTitle(Context ctx, int mode) {
        switch (mode){
            case MODE_MAX_ALTITUDE: return ctx.getString(R.string.max_altitude);
            case MODE_MIN_ALTITUDE: return ctx.getString(R.string.min_altitude);
            case MODE_DISTANCE: return ctx.getString(R.string.distance);
            case MODE_TIME_ELAPSED: return ctx.getString(R.string.time_elapsed);
            case MODE_SPEED:
            case MODE_GPS_SPEED:
                return ctx.getString(R.string.speed_gps);
            case MODE_BEARING:
            case MODE_GPS_BEARING:
                return ctx.getString(R.string.bearing_gps);
            case MODE_ALTITUDE_GAIN: return ctx.getString(R.string.altitude_gain);
            case MODE_ALTITUDE_LOSS: return ctx.getString(R.string.altitude_loss);
            case MODE_DISTANCE_TO_DESTINATION: return ctx.getString(R.string.distance_to_destination);
            case MODE_TIME_TO_DESTINATION: return ctx.getString(R.string.time_to_destination);
            case MODE_GPS_ALTITUDE: return ctx.getString(R.string.altitude);
            case MODE_MAP_CENTER_ALTITUDE: return ctx.getString(R.string.map_center_altitude);
            case MODE_CURRENT_TIME: return ctx.getString(R.string.current_time);
            case MODE_GPS_SATELLITES: return ctx.getString(R.string.satellites);
            case MODE_GPS_ACCURACY: return ctx.getString(R.string.accuracy);
            case MODE_GPS_COORDINATES: return ctx.getString(R.string.coordinates);
            case MODE_GPS_COORDINATES_CENTER: return ctx.getString(R.string.coordinates_center);
            case MODE_SUNRISE: return ctx.getString(R.string.sunrise);
            case MODE_SUNSET: return ctx.getString(R.string.sunset);
        }

        return null;
    }

    /**
     * Any code not listed falls through to MODE_CONTEXT_FOLLOWING. This includes 8 and 9 (distance
     * and time to destination), 16, and unknown values.
     */
    public static int getModeContext(int mode) {
        switch (mode){
            case MODE_MAX_ALTITUDE:
            case MODE_MIN_ALTITUDE:
            case MODE_DISTANCE:
            case MODE_TIME_ELAPSED:
            case MODE_SPEED:
            case MODE_BEARING:
            case MODE_ALTITUDE_GAIN:
            case MODE_ALTITUDE_LOSS:
                return MODE_CONTEXT_RECORDING ;
            case MODE_GPS_ALTITUDE:
            case MODE_CURRENT_TIME:
            case MODE_GPS_SPEED:
            case MODE_GPS_BEARING:
            case MODE_GPS_SATELLITES:
            case MODE_GPS_ACCURACY:
            case MODE_MAP_CENTER_ALTITUDE:
            case MODE_GPS_COORDINATES:
            case MODE_GPS_COORDINATES_CENTER:
            case MODE_SUNRISE:
            case MODE_SUNSET:
                return MODE_CONTEXT_GPS ;
        }

        return MODE_CONTEXT_FOLLOWING;
    }

    /**
     * Keeps the first occurrence of each value in its original order, using the set for membership
     * and the list for order. For example, {3,1,3,2,1} becomes {3,1,2}.
     */
    public static Integer[] makeUnique( Integer[] modes  ) {
        Set<Integer> items = new HashSet<>(  );
        List<Integer> uniqueItems = new ArrayList<>();

        for ( int i = 0 ; i < modes.length ; i ++ ) {
            if ( !items.contains(modes[i]) ) {
                items.add(modes[i]) ;
                uniqueItems.add(modes[i]);
            }
        }

        return uniqueItems.toArray(new Integer[ uniqueItems.size() ]);
    }

    /**
     * Returns null when nothing is stored for the panel. Otherwise each comma-separated token is
     * parsed and duplicates are removed, so "2,4,2" gives {2,4}. A non-numeric token, or an empty
     * stored string (which split turns into one empty token), makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer[] getPanelModes(String panelName) {

        SharedPreferences prefs = Application.prefs();

        String key = KEY_PANEL_MODES + panelName ;

        // The second check covers getString returning null even when the key is present.
        if ( ! prefs.contains(key) ) return null ;

        String itemStr = prefs.getString(key, null);

        if ( itemStr == null ) return null ;
        String[] items = itemStr.split(",") ;

        Integer[] modes = new Integer[items.length];

        for ( int i = 0; i < items.length ; i++ ) modes[i] = Integer.valueOf(items[i]);

        return makeUnique(modes) ;
    }

    /**
     * Passing null removes the key, so getPanelModes then returns null. Otherwise the codes are
     * joined with commas, so {4,0,2} is stored as "4,0,2". The first element is written before the
     * loop, so the array must not be empty, or it throws ArrayIndexOutOfBoundsException.
     * Duplicates are written as given and removed only when read.
     */
    public static void setPanelModes(String panelName, Integer[] modes) {
        SharedPreferences prefs = Application.prefs();

        String key = KEY_PANEL_MODES + panelName ;

        if ( modes == null ) prefs.edit().remove( key ).apply();
        else {

            StringBuilder b = new StringBuilder();
            b.append(modes[0]) ;
            for ( int i = 1; i<modes.length ; i ++ ) {
                b.append(',');
                b.append(modes[i]);
            }

            prefs.edit().putString( key, b.toString() ).apply();
        }
    }


    /**
     * Loads the mode's icon with no theme. Paired speed and bearing modes share an icon, and
     * unknown codes return null.
     */
    public static Drawable getDrawable(Context ctx, int mode) {
        Resources res = ctx.getResources();
        switch (mode){
            case Dashboard.MODE_MAX_ALTITUDE: return ResourcesCompat.getDrawable(res, R.drawable.ic_max_altitude, null) ;
            case Dashboard.MODE_MIN_ALTITUDE: return ResourcesCompat.getDrawable(res, R.drawable.ic_min_altitude, null) ;
            case Dashboard.MODE_DISTANCE: return ResourcesCompat.getDrawable(res, R.drawable.ic_distance, null) ;
            case Dashboard.MODE_TIME_ELAPSED: return ResourcesCompat.getDrawable(res, R.drawable.ic_time_elapsed, null) ;
            case Dashboard.MODE_SPEED:
            case Dashboard.MODE_GPS_SPEED:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_speed, null) ;
            case Dashboard.MODE_BEARING:
            case Dashboard.MODE_GPS_BEARING:
                return ResourcesCompat.getDrawable(res, R.drawable.ic_compass, null) ;
            case Dashboard.MODE_ALTITUDE_GAIN: return ResourcesCompat.getDrawable(res, R.drawable.ic_elevation_gain, null) ;
            case Dashboard.MODE_ALTITUDE_LOSS: return ResourcesCompat.getDrawable(res, R.drawable.ic_elevation_loss, null) ;
            case Dashboard.MODE_DISTANCE_TO_DESTINATION: return ResourcesCompat.getDrawable(res, R.drawable.ic_distance_to_destination, null) ;
            case Dashboard.MODE_TIME_TO_DESTINATION: return ResourcesCompat.getDrawable(res, R.drawable.ic_time_to_destination, null) ;
            case Dashboard.MODE_GPS_ALTITUDE: return ResourcesCompat.getDrawable(res, R.drawable.ic_mountain, null) ;
            case Dashboard.MODE_CURRENT_TIME: return ResourcesCompat.getDrawable(res, R.drawable.ic_clock, null) ;
            case Dashboard.MODE_GPS_SATELLITES: return ResourcesCompat.getDrawable(res, R.drawable.ic_satellite, null) ;
            case Dashboard.MODE_GPS_ACCURACY: return ResourcesCompat.getDrawable(res, R.drawable.ic_accuracy, null) ;
            case Dashboard.MODE_BATTERY: return ResourcesCompat.getDrawable(res, R.drawable.ic_battery, null) ;
            case Dashboard.MODE_MAP_CENTER_ALTITUDE: return ResourcesCompat.getDrawable(res, R.drawable.ic_altitude_center, null) ;
            case Dashboard.MODE_GPS_COORDINATES: return ResourcesCompat.getDrawable(res, R.drawable.ic_gps_coords, null) ;
            case Dashboard.MODE_GPS_COORDINATES_CENTER: return ResourcesCompat.getDrawable(res, R.drawable.ic_gps_coords_center, null) ;
            case Dashboard.MODE_SUNRISE: return ResourcesCompat.getDrawable(res, R.drawable.ic_sunrise, null) ;
            case Dashboard.MODE_SUNSET: return ResourcesCompat.getDrawable(res, R.drawable.ic_sunset, null) ;

        }

        return null;
    }

    /**
     * These are exactly the codes that getModeContext maps to MODE_CONTEXT_RECORDING.
     */
    public static Integer[] getRecordingModes() {
        return new Integer[] { MODE_MAX_ALTITUDE, MODE_MIN_ALTITUDE, MODE_DISTANCE, MODE_TIME_ELAPSED, MODE_SPEED, MODE_BEARING, MODE_ALTITUDE_GAIN, MODE_ALTITUDE_LOSS } ;
    }

    /**
     * These are the codes that getModeContext maps to MODE_CONTEXT_GPS, listed in display order
     * with sunset before sunrise.
     */
    public static Integer[] getGPSModes() {
        return new Integer[] { MODE_GPS_ALTITUDE, MODE_MAP_CENTER_ALTITUDE, MODE_CURRENT_TIME,
                MODE_GPS_SPEED, MODE_GPS_BEARING, MODE_GPS_ACCURACY, MODE_GPS_SATELLITES, MODE_GPS_COORDINATES, MODE_GPS_COORDINATES_CENTER, MODE_SUNSET, MODE_SUNRISE } ;
    }


    /**
     * Concatenates the GPS list, the recording list and the two destination modes, giving 21
     * codes. MODE_BATTERY is not included.
     */
    public static Integer[] getModes() {
        return new Integer[] { MODE_GPS_ALTITUDE, MODE_MAP_CENTER_ALTITUDE, MODE_CURRENT_TIME,
                MODE_GPS_SPEED, MODE_GPS_BEARING, MODE_GPS_ACCURACY, MODE_GPS_SATELLITES, MODE_GPS_COORDINATES, MODE_GPS_COORDINATES_CENTER,MODE_SUNSET, MODE_SUNRISE,
                MODE_MAX_ALTITUDE, MODE_MIN_ALTITUDE, MODE_DISTANCE, MODE_TIME_ELAPSED, MODE_SPEED, MODE_BEARING, MODE_ALTITUDE_GAIN, MODE_ALTITUDE_LOSS,
                MODE_DISTANCE_TO_DESTINATION, MODE_TIME_TO_DESTINATION} ;
    }


}
