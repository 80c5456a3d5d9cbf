/*
 * Turns raw measurements into display text: seconds, metres, metres per second, degrees and epoch
 * milliseconds, with unit words taken from string resources. distance, distanceShort, altitude and
 * speed read the unit system from AppPreferences on each call: "metric" selects metres and
 * kilometres, and any other value selects feet and miles. Several results pass through
 * Html.fromHtml, so markup such as <small> renders as styled text. distanceShort and accuracy
 * format numbers with Locale.ROOT, giving a dot decimal separator.
 */
package com.misanix.hellaspath.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.preferences.AppPreferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Format {

    /**
     * Shared pattern printing at most one decimal and dropping it when zero: 2000 m gives "2",
     * 1234 m gives "1.2".
     */
    static DecimalFormat format = new DecimalFormat("0.#");

    /**
     * Seconds are dropped. 3725 s gives 1 hour 2 minutes, 3600 s gives the hours part alone, and
     * anything under 60 s prints 0 minutes.
     */
    static public String duration(Context context, long durationSecs) {

        long hours = durationSecs / 3600;
        long minutes = (durationSecs % 3600) / 60;

        if (hours > 0) {
            String text ;
            if ( minutes > 0 )
                text = String.format(Locale.getDefault(), "%d %s %d %s", hours, context.getString(R.string.hours), minutes, context.getString(R.string.minutes) );
            else
                text = String.format(Locale.getDefault(), "%d %s", hours, context.getString(R.string.hours));

            return text ;
        } else {
            String text = String.format(Locale.getDefault(), "%d %s", minutes, context.getString(R.string.minutes) );
            return text ;
        }
    }


    /**
     * With hours present, minutes always print, even when zero. Unit letters are wrapped in
     * <small>, so the parsed result shows them at reduced size.
     */
    static public CharSequence durationShort(Context context, long durationSecs) {

        long hours = durationSecs / 3600;
        long minutes = (durationSecs % 3600) / 60;

        if (hours > 0) {

            String text = String.format(Application.getLocale(), "%d<small>%s</small>:%d<small>%s</small>", hours, context.getString(R.string.hours_short), minutes, context.getString(R.string.minutes_short));

            return fromHtml(text)  ;
        } else {
            String text = String.format(Application.getLocale(), "%d<small>%s</small>", minutes, context.getString(R.string.minutes_short));
            return fromHtml(text) ;
        }
    }

    public static CharSequence fromHtml(String text) {
        return Html.fromHtml(text);
    }

    /**
     * show distance in meters or km for metric and feet or miles for imperial.
     */
    static public CharSequence distance(Context context, float meters) {

        String distUnits = AppPreferences.getInstance().mapDisplay.getDistanceUnits() ;

        // The imperial branch switches to miles at 1,000 feet, about 305 m: 500 m is 1,640 ft and
        // is shown as about 0.31 mi.
        if ( distUnits.equals("metric") ) {
            if ( meters < 1000 )
                return fromHtml(context.getString(R.string.distance_m, meters));
            else
                return fromHtml(context.getString(R.string.distance_km, meters/1000.0)) ;
        }
        else {
            float feet = meters * 3.28084f ;
            if ( feet < 1000 )
                return fromHtml(context.getString(R.string.distance_f, feet));
            else
                return fromHtml(context.getString(R.string.distance_mi, meters*0.000621371)) ;
        }
    }

    /**
     * Always metric, whatever the preference: under 1000 m it shows whole metres, above that
     * kilometres through the shared one-decimal pattern.
     */
    static public String distanceShortIntegral(Context context, float meters) {
        if ( meters < 1000 )
            return String.format(Locale.ROOT, "%.0f", meters) + " " + context.getString(R.string.distance_display_m) ;
        else {
            return format.format(meters/1000.0) + " " + context.getString(R.string.distance_display_km);
        }
    }

    static public String distanceShort(Context context, float meters) {

        String distUnits = AppPreferences.getInstance().mapDisplay.getDistanceUnits() ;

        if ( distUnits.equals("metric") ) {
            if ( meters < 1000 )
                return String.format(Locale.ROOT, "%.0f", meters) + " " + context.getString(R.string.distance_display_m) ;
            else {
                // %.1f always keeps one decimal, so 2000 m prints "2.0" here.
                return String.format(Locale.ROOT, "%.1f", meters/1000.0) + " " + context.getString(R.string.distance_display_km);
            }
        }
        else {
            float feet = meters * 3.28084f ;
            if ( feet < 1000 )
                return String.format(Locale.ROOT, "%.0f", feet) + " " + context.getString(R.string.distance_display_f);
            else
                return String.format(Locale.ROOT,"%.1f", meters*0.000621371) + " " + context.getString(R.string.distance_display_mi) ;
        }
    }


    static public CharSequence altitude(Context context, float meters) {

        String distUnits = AppPreferences.getInstance().mapDisplay.getDistanceUnits() ;

        if ( distUnits.equals("metric") ) {
            return fromHtml(context.getString(R.string.altitude_display, meters));
        }
        else {
            float feet = meters * 3.28084f ;
            return fromHtml(context.getString(R.string.altitude_display_f, feet));
        }
    }


    /**
     * show speed in km/h for metric or mi/h for imperial.
     */
    static public CharSequence speed(Context context, float metersPerSec)
    {
        String distUnits = AppPreferences.getInstance().mapDisplay.getDistanceUnits();

        // Metres per second times 3.6 give km/h, and times 3.6 * 0.621371192 give mph.
        if (distUnits.equals("metric")) {
            // For example, 10 m/s gives 36 km/h.
            return fromHtml(context.getString(R.string.speed_display, metersPerSec*3.6));
        }
        else {
            return fromHtml(context.getString(R.string.speed_display_f, metersPerSec*3.6*0.621371192)) ;
        }
    }

    static public SpannableString accuracy(Context context, float meters)
    {
        String acc = String.format(Locale.ROOT, "%.0f", meters);
        String s =  "\u00b1" + acc + " " + context.getString(R.string.distance_display_m);

        SpannableString spannable = new SpannableString(s);

        // The span starts at acc.length() + 1, the index of the space after "±" and the digits, so
        // the space and unit shrink. For 12.4 m the text is "±12 m" and the span covers " m".
        spannable.setSpan(new RelativeSizeSpan(unitsProportion), acc.length() + 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable ;
    }

    /**
     * Relative text size applied to unit labels by accuracy.
     */
    public static final float unitsProportion = 0.5f ;


    /**
     * show bearing as the nearest of main azimuth sectors.
     *
     */
    static public String bearing(Context context, float deg)
    {
        // A single +360 maps inputs from -360 to 0 into range before the modulo.
        if (deg < 0)
            deg += 360;

        // Rounding to the nearest 45° sector gives 0 to 8: 350° is 7.78, which rounds to 8 and
        // wraps back to north, while -30° becomes 330°, or 7.33, which rounds to north-west.
        int dir = Math.round( (deg % 360) / 45.0f);

        String sectorName = "";
        switch(dir) {
            case 0: sectorName = context.getString(R.string.north) ; break ;
            case 1: sectorName = context.getString(R.string.north_east) ; break ;
            case 2: sectorName = context.getString(R.string.east) ; break ;
            case 3: sectorName = context.getString(R.string.south_east) ; break ;
            case 4: sectorName = context.getString(R.string.south) ; break ;
            case 5: sectorName = context.getString(R.string.south_west) ; break ;
            case 6: sectorName = context.getString(R.string.west) ; break ;
            case 7: sectorName = context.getString(R.string.north_west) ; break ;
            case 8: sectorName = context.getString(R.string.north); break ;
        }

        return context.getString(R.string.bearing_display, deg, sectorName) ;
    }

    /**
     * Shows only the time of day on a 24-hour clock; the calendar date is not included.
     */
    static public String date(Context context, long epoch) {
        Date date = new Date(epoch);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Application.getLocale());

        return format.format(date);
    }
}
