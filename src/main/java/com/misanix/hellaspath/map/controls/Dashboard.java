/*
 * Defines the integer ids of the values a dashboard panel can show, and maps each id to a title,
 * an icon and a context. getDisplayTitle and getDrawable switch on the id. getRecordingModes,
 * getGPSModes and getModes return fresh arrays of ids for pickers, and getModeContext sorts an id
 * into GPS, recording or following. The id lists and the switch statements are kept separately, so
 * a new mode has to be added to each of them to get a title, an icon, a place in the pickers and
 * the right context.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.R;

public class Dashboard {
    /**
     * Mode ids are plain ints compared by value. They run from 0 to 21 with no gaps; SUNRISE (20)
     * is declared after SUNSET (21).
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
    public static final int MODE_BATTERY = 16 ;
    public static final int MODE_MAP_CENTER_ALTITUDE = 17 ;
    public static final int MODE_GPS_COORDINATES = 18 ;
    public static final int MODE_GPS_COORDINATES_CENTER = 19 ;
    public static final int MODE_SUNSET = 21 ;
    public static final int MODE_SUNRISE = 20 ;


    /**
     * Context ids start at 1 and reuse the same numbers as mode ids (1 is also MODE_MIN_ALTITUDE),
     * so the two kinds of id must not be mixed.
     */
    public static final int MODE_CONTEXT_GPS = 1 ;
    public static final int MODE_CONTEXT_RECORDING = 2 ;
    public static final int MODE_CONTEXT_FOLLOWING = 3 ;


    /**
     * Returns the localized title for a mode. Ids without a case, such as MODE_BATTERY or any
     * unknown value, get null.
     */
    public static String getDisplayTitle(Context context, int id) {
        switch (id) {
            case MODE_MAX_ALTITUDE:
                return context.getString(R.string.max_altitude);

            case MODE_MIN_ALTITUDE:
                return context.getString(R.string.min_altitude);

            case MODE_DISTANCE:
                return context.getString(R.string.distance) ;

            case MODE_TIME_ELAPSED:
                return context.getString(R.string.time_elapsed) ;

            case MODE_SPEED:
            // The recording and GPS variants of speed share one label, and so do the two bearing
            // variants. Only getModeContext tells each pair apart.
            case MODE_GPS_SPEED:
                return context.getString(R.string.speed_gps) ;

            case MODE_BEARING:
            case MODE_GPS_BEARING:
                return context.getString(R.string.bearing_gps) ;

            case MODE_ALTITUDE_GAIN:
                return context.getString(R.string.altitude_gain) ;

            case MODE_ALTITUDE_LOSS:
                return context.getString(R.string.altitude_loss) ;

            case MODE_DISTANCE_TO_DESTINATION:
                return context.getString(R.string.distance_to_destination) ;

            case MODE_TIME_TO_DESTINATION:
                return context.getString(R.string.time_to_destination) ;

            case MODE_GPS_ALTITUDE:
                return context.getString(R.string.altitude) ;

            case MODE_CURRENT_TIME:
                return context.getString(R.string.current_time) ;

            case MODE_GPS_SATELLITES:
                return context.getString(R.string.satellites) ;

            case MODE_GPS_ACCURACY:
                return context.getString(R.string.accuracy) ;
            case MODE_MAP_CENTER_ALTITUDE:
                return context.getString(R.string.map_center_altitude) ;

            case MODE_SUNSET:
                return context.getString(R.string.sunset) ;

            case MODE_SUNRISE:
                return context.getString(R.string.sunrise) ;

            case MODE_GPS_COORDINATES:
                return context.getString(R.string.coordinates) ;

            case MODE_GPS_COORDINATES_CENTER:
                return context.getString(R.string.coordinates_center) ;

        }

        // Reached by every id the switch does not list, including out-of-range values.
        return null ;
    }

    /**
     * Loads the icon for a mode with no theme applied, or returns null for ids without a case.
     * Unlike getDisplayTitle, this switch also covers MODE_BATTERY.
     */
    public static Drawable getDrawable(Context context, int modeId) {
        switch (modeId) {
            case MODE_MAX_ALTITUDE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_max_altitude, null) ;

            case MODE_MIN_ALTITUDE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_min_altitude, null) ;

            case MODE_DISTANCE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_distance, null) ;

            case MODE_TIME_ELAPSED:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_time_elapsed, null) ;

            case MODE_SPEED:
            case MODE_GPS_SPEED:
                // Speed and bearing variants share icons in the same way they share titles.
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_speed, null) ;

            case MODE_BEARING:
            case MODE_GPS_BEARING:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_compass, null) ;

            case MODE_ALTITUDE_GAIN:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_elevation_gain, null) ;

            case MODE_ALTITUDE_LOSS:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_elevation_loss, null) ;

            case MODE_DISTANCE_TO_DESTINATION:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_distance_to_destination, null) ;

            case MODE_TIME_TO_DESTINATION:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_time_to_destination, null) ;

            case MODE_GPS_ALTITUDE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_mountain, null) ;

            case MODE_GPS_ACCURACY:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_accuracy, null) ;

            case MODE_BATTERY:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_battery, null) ;

            case MODE_GPS_SATELLITES:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_satellite, null) ;

            case MODE_CURRENT_TIME:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_clock, null) ;

            case MODE_MAP_CENTER_ALTITUDE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_altitude_center, null) ;

            case MODE_SUNRISE:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_sunrise, null) ;

            case MODE_SUNSET:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_sunset, null) ;

            case MODE_GPS_COORDINATES:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_gps_coords, null) ;

            case MODE_GPS_COORDINATES_CENTER:
                return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_gps_coords_center, null) ;
        }

        return null ;
    }


    /**
     * The 8 modes computed from a recorded track. DashboardDialog offers these when it is not
     * limited to location. Each call builds a new array, so a caller may change it without
     * affecting others.
     */
    public static Integer[] getRecordingModes() {
        return new Integer[] { MODE_MAX_ALTITUDE, MODE_MIN_ALTITUDE, MODE_DISTANCE, MODE_TIME_ELAPSED, MODE_SPEED, MODE_BEARING, MODE_ALTITUDE_GAIN, MODE_ALTITUDE_LOSS } ;
    }

    /**
     * The 11 location- and time-related modes, offered by DashboardDialog when it is limited to
     * location.
     */
    public static Integer[] getGPSModes() {
        return new Integer[] {MODE_GPS_ALTITUDE, MODE_MAP_CENTER_ALTITUDE, MODE_CURRENT_TIME, MODE_GPS_SPEED, MODE_GPS_BEARING, MODE_GPS_ACCURACY, MODE_GPS_SATELLITES, MODE_GPS_COORDINATES, MODE_GPS_COORDINATES_CENTER, MODE_SUNSET, MODE_SUNRISE} ;
    }

    /**
     * Every mode that has a title: the 11 GPS modes, then the 8 recording modes, then the two
     * destination modes, 21 ids in all. MODE_BATTERY is not listed.
     */
    public static Integer[] getModes() {
       return new Integer[]{
                    MODE_GPS_ALTITUDE,
                    MODE_MAP_CENTER_ALTITUDE,
                    MODE_CURRENT_TIME,
                    MODE_GPS_SPEED,
                    MODE_GPS_BEARING,
                    MODE_GPS_ACCURACY,
                    MODE_GPS_SATELLITES,
                    MODE_GPS_COORDINATES,
                    MODE_GPS_COORDINATES_CENTER,
                    MODE_SUNSET,
                    MODE_SUNRISE,
                    MODE_MAX_ALTITUDE,
                    MODE_MIN_ALTITUDE,
                    MODE_DISTANCE, MODE_TIME_ELAPSED,
                    MODE_SPEED,
                    MODE_BEARING,
                    MODE_ALTITUDE_GAIN,
                    MODE_ALTITUDE_LOSS,
                    MODE_DISTANCE_TO_DESTINATION,
                    MODE_TIME_TO_DESTINATION
            } ;
    }

    /**
     * The ids in getRecordingModes map to RECORDING and those in getGPSModes map to GPS. Anything
     * else falls through to FOLLOWING, such as MODE_DISTANCE_TO_DESTINATION (8), MODE_BATTERY (16)
     * or an unknown id. Example: 4 gives RECORDING, 12 gives GPS and 9 gives FOLLOWING.
     */
    public static int getModeContext(int mode) {

        if( mode == MODE_MAX_ALTITUDE ||
                mode == MODE_MIN_ALTITUDE ||
                mode == MODE_DISTANCE ||
                mode == MODE_TIME_ELAPSED || mode == MODE_SPEED ||
                mode == MODE_BEARING || mode == MODE_ALTITUDE_GAIN ||
                mode == MODE_ALTITUDE_LOSS ) return Dashboard.MODE_CONTEXT_RECORDING ;

        else if( mode == MODE_GPS_ALTITUDE ||
                mode == MODE_MAP_CENTER_ALTITUDE ||
                mode == MODE_CURRENT_TIME ||
                mode == MODE_GPS_SPEED ||
                mode == MODE_GPS_BEARING  ||
                mode == MODE_GPS_ACCURACY ||
                mode == MODE_GPS_SATELLITES ||
                mode == MODE_GPS_COORDINATES ||
                mode == MODE_GPS_COORDINATES_CENTER || mode == MODE_SUNRISE || mode == MODE_SUNSET) return Dashboard.MODE_CONTEXT_GPS ;

        else return  Dashboard.MODE_CONTEXT_FOLLOWING ;
    }
}
