package com.misanix.hellaspath.utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.preferences.MapDisplayPreferences;

import java.util.Locale;

/**
 * Coordinates as text in the format chosen under MapDisplayPreferences.KEY_COORDS_FORMAT:
 * decimal degrees ("latlon_dec", the default), degrees and decimal minutes ("latlon_dm"),
 * degrees, minutes and seconds ("latlon_dms") or Greek Grid x and y ("ggrs87"), the same formats
 * ui/CoordinatesEditView reads.
 */
public class CoordDisplay {

    public static final String FORMAT_DEC = "latlon_dec";
    public static final String FORMAT_DM = "latlon_dm";
    public static final String FORMAT_DMS = "latlon_dms";
    public static final String FORMAT_GGRS87 = "ggrs87";

    private static String getFormat(Context context) {
        return new MapDisplayPreferences(PreferenceManager.getDefaultSharedPreferences(context)).getCoordsFormat();
    }

    public static String formatCoords(double lat, double lon, String separator) {
        return getCoords(Application.getContext(), lat, lon, separator);
    }

    /**
     * Latitude first, then longitude, joined by separator. Greek Grid gives easting then northing
     * in whole metres, e.g. "476248, 4202052".
     */
    public static String getCoords(Context context, double lat, double lon, String separator) {
        String format = getFormat(context);

        if ( format.equals(FORMAT_GGRS87) ) {
            double[] xy = GreekGridProjection.wgs84_to_ggrs87(lat, lon, 0);
            return String.format(Locale.ROOT, "%.0f%s%.0f", xy[0], separator, xy[1]);
        }

        return formatAxis(lat, lat < 0 ? "S" : "N", format) + separator + formatAxis(lon, lon < 0 ? "W" : "E", format);
    }

    /**
     * A single axis cannot be shown in Greek Grid, so that format falls back to decimal degrees
     * here and in getLongitude.
     */
    public static String getLatitude(double lat) {
        return formatAxis(lat, lat < 0 ? "S" : "N", getFormat(Application.getContext()));
    }

    public static String getLongitude(double lon) {
        return formatAxis(lon, lon < 0 ? "W" : "E", getFormat(Application.getContext()));
    }

    /**
     * Signed, with seconds to a tenth: 37.975 gives 37°58'30.0". The value is rounded once, in
     * tenths of a second, so 59.96 seconds carry into the next minute.
     */
    public static String decimalToDMS(double value) {
        long t = Math.round(Math.abs(value) * 36000);
        String dms = String.format(Locale.ROOT, "%d°%02d'%02d.%d\"", t / 36000, (t / 600) % 60, (t / 10) % 60, t % 10);
        return value < 0 ? "-" + dms : dms;
    }

    /**
     * Minutes to a thousandth, the precision of the minutes fraction field of the editor: 37.975
     * gives 37°58.500'.
     */
    private static String decimalToDM(double value) {
        long t = Math.round(Math.abs(value) * 60000);
        return String.format(Locale.ROOT, "%d°%02d.%03d'", t / 60000, (t / 1000) % 60, t % 1000);
    }

    /**
     * The sexagesimal formats carry the hemisphere letter in front of the unsigned value, e.g.
     * "N 37°58.500'"; decimal degrees keep the sign and five decimals (about a metre).
     */
    private static String formatAxis(double value, String hemisphere, String format) {
        switch ( format ) {
            case FORMAT_DM:
                return hemisphere + " " + decimalToDM(Math.abs(value));
            case FORMAT_DMS:
                return hemisphere + " " + decimalToDMS(Math.abs(value));
            default:
                return String.format(Locale.ROOT, "%.5f", value);
        }
    }
}
