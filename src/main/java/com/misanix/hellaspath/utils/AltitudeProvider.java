/*
 * Picks an elevation for a latitude/longitude from either the DEM sampler or GPS altitude, as set
 * by a preference. The preference is read once, when getInstance first builds the shared instance,
 * so later changes to it are not seen by that instance. fetch follows the chosen source, while
 * sample always asks the DEM.
 */
package com.misanix.hellaspath.utils;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;

public class AltitudeProvider {

    public static final int GPS_ELEVATION = 0 ;
    public static final int GPS_CORRECTED_ELEVATION = 1 ;
    public static final int SRTM_ELEVATION = 2 ;

    DEMInterpolator demInterpolator ;
    int source = GPS_CORRECTED_ELEVATION ;

    static AltitudeProvider instance ;

    public static AltitudeProvider getInstance() {
        if ( instance == null )
            instance = new AltitudeProvider();

        return instance ;
    }

    AltitudeProvider() {

        source = getSource();
        demInterpolator = DEMInterpolator.getInstance(Application.getContext()) ;
    }

    int getSource() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        // Any stored string other than "corrected" or "gps" selects SRTM_ELEVATION, as does any
        // value that is neither of those two.
        String source = prefs.getString("pref.location.gps.elevation.source", "corrected") ;
        if ( source.equals("corrected") )
            return GPS_CORRECTED_ELEVATION ;
        else if ( source.equals("gps") )
            return GPS_ELEVATION ;
        else
            return SRTM_ELEVATION ;

    }


    public Double fetch(double lat, double lon, Double gpstmp) {

        // If the DEM has no value here, control skips the corrected branch (source is SRTM) and
        // returns the raw gpstmp, which may be null.
        if ( source == SRTM_ELEVATION ) {
            // SRTM data

            Double srtm = demInterpolator.getElevation(lat, lon, true);
            if ( srtm != null )
                return Math.max(srtm, 0) ;

        }

        if (source == GPS_CORRECTED_ELEVATION) {
             // A missing GPS altitude is corrected as 0, so this branch always returns a number of
             // at least 0.
             Double gps = gpstmp == null ?
                    0.0 : gpstmp ;

            // fix MSL with GEOID model
            double pt[] = GreekGridProjection.wgs84_to_egsa87(lat, lon, gps);
            double msl = Math.max( 0, pt[2] ) ;
            return msl ;
        }

        // use raw GPS elevation

        return gpstmp ;
    }

    /**
     * Ignores the configured source: returns null when the DEM has no value here, otherwise that
     * elevation clamped to 0 or above.
     */
    public Double sample(double lat, double lon) {
        Double srtm = demInterpolator.getElevation(lat, lon, true);
        if ( srtm != null )
            return Math.max(srtm, 0) ;
        else
            return null ;
    }
}
